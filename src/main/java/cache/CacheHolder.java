package cache;

/** Owner of cache keys: keys made for one holder share its key string.
 */
final
class CacheHolder
{
    final String key;

    CacheHolder( String key )
    {
        this.key = key;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( !( obj instanceof CacheHolder ) )
        {
            return false;
        }
        return key.equals( ( (CacheHolder) obj ).key );
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }
}
