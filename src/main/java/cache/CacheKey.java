package cache;

/** Key made of a value and the holder it belongs to.
 */
final
class CacheKey
{
    /**
     * Compared by identity in equals, so two keys built from equal but distinct values stay
     * different keys.
     */
    final Object value;
    final CacheHolder holder;
    volatile boolean valid;

    CacheKey( Object value, CacheHolder holder )
    {
        this.value = value;
        this.holder = holder;
        this.valid = true;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( !( obj instanceof CacheKey ) )
        {
            return false;
        }

        CacheKey key = (CacheKey) obj;
        // the value is compared by identity, the holder by equality
        return( value == key.value && holder.equals( key.holder ) );
    }

    /**
     * Hashes value and holder.key, so equal keys also need equal holder.key values to hash alike.
     */
    @Override
    public int hashCode()
    {
        return value.hashCode() + holder.key.hashCode();
    }

}
