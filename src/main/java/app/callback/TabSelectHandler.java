/*
 * Base for TabLayout listeners that wraps the select, unselect and reselect callbacks, and each
 * one forwards to its matching abstract method. An exception from any of them is reported with the
 * tab's view and its context: onError first, then defErrorHandle when onError returns false. No
 * throttling is applied, so every tab event reaches the subclass.
 */
package app.callback;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.calvira.dradavo.error.ErrorHandler;

public abstract class TabSelectHandler extends ErrorHandler
        implements TabLayout.OnTabSelectedListener{


    @Deprecated
    @Override
    final public void onTabSelected(TabLayout.Tab tab){
        try{
            onTabSelectedTry(tab);
        }
        catch (Exception ex){
            ex.printStackTrace();

            // tab.view supplies both the context and the view passed to the error handlers.
            View view=tab.view;
            if(!onError(ex,view.getContext(),view))
                defErrorHandle(ex,view.getContext(),view);
        }
    }
    abstract public void onTabSelectedTry(TabLayout.Tab tab) throws Exception;

    @Deprecated
    @Override
    final public void onTabUnselected(TabLayout.Tab tab){
        try{
            onTabUnselectedTry(tab);
        }
        catch (Exception ex){
            ex.printStackTrace();

            View view=tab.view;
            if(!onError(ex,view.getContext(),view))
                defErrorHandle(ex,view.getContext(),view);
        }
    }
    abstract public void onTabUnselectedTry(TabLayout.Tab tab) throws Exception;

    @Deprecated
    @Override
    final public void onTabReselected(TabLayout.Tab tab){
        try{
            onTabReselectedTry(tab);
        }
        catch (Exception ex){
            ex.printStackTrace();

            View view=tab.view;
            if(!onError(ex,view.getContext(),view))
                defErrorHandle(ex,view.getContext(),view);
        }
    }
    abstract public void onTabReselectedTry(TabLayout.Tab tab) throws Exception;




}
