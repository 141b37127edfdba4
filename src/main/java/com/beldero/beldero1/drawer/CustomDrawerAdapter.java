/*
 * Supplies rows for a navigation drawer list, showing each DrawerItem's text and, only for the
 * notifications entry, a count when it is above zero. Rows are inflated from the layout resource
 * given to the constructor. Their two TextViews are cached in a DrawerItemHolder stored as the
 * view's tag, so recycled rows skip the lookups. Items are read from the same list handed to
 * ArrayAdapter, so a changed count shows the next time that row is bound.
 */
package com.beldero.beldero1.drawer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beldero.beldero1.R;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    Context context;
    List<DrawerItem> drawerItemList;
    int layoutResID;

    /**
     * Keeps its own reference to the list as well as passing it to the superclass; getView reads
     * items through this reference.
     */
    public CustomDrawerAdapter(Context context, int layoutResourceID,
                               List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("myTag","This is my message");
        DrawerItemHolder drawerHolder;
        View view = convertView;

        if (view == null) {
            // The context is cast to Activity to reach its inflater, so building the adapter with
            // a non-Activity context throws ClassCastException here on the first row.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();

            // attachToRoot is false because the list adds the row itself; passing parent still
            // lets the layout's params be resolved.
            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder.ItemName = (TextView) view
                    .findViewById(R.id.custom_drawer_item_text);
            drawerHolder.numberOfNotifications = (TextView) view
                    .findViewById(R.id.custom_drawer_item_num_notif);



            view.setTag(drawerHolder);

        } else {
            // A recycled view already carries the holder stored when it was first inflated.
            drawerHolder = (DrawerItemHolder) view.getTag();

        }

        DrawerItem dItem = this.drawerItemList.get(position);



        // esto es unicamente para poner el valor de la cantidad de notificaciones
        if(dItem.getText().equals(context.getResources().getString(R.string.drawer_notifications)))
        {
            drawerHolder.ItemName.setText(dItem.getText());
            // The notifications row is found by comparing the item text with the localized
            // drawer_notifications string, so the two must match exactly for a count to appear.
            int numOfNotif =  dItem.getNumberOfNotifications();
            // A count of 3 shows "3"; 0 or a negative count hides the badge, and INVISIBLE keeps
            // its space in the row layout.
            if (numOfNotif > 0) {
                drawerHolder.numberOfNotifications.setVisibility(View.VISIBLE);
                drawerHolder.numberOfNotifications.setText(numOfNotif +"");
            } else {
                drawerHolder.numberOfNotifications.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            drawerHolder.ItemName.setText(dItem.getText());
            // Other rows always hide the badge, which matters when a recycled view last showed a
            // count.
            drawerHolder.numberOfNotifications.setVisibility(View.INVISIBLE);
        }


        return view;
    }



    public static class DrawerItemHolder {
        TextView ItemName;
        TextView numberOfNotifications;

    }
}
