/*
 * Lists blade and background cosmetics from the static BLINGS table and marks each one enabled and
 * active from persisted state. The user can activate one enabled item per category. A selection is
 * saved through setActiveResource and clears the active flag on every other item in the same
 * category. Visible rows are unchecked directly, and off-screen rows pick up the state when the
 * adapter binds them. The flags live on shared static objects, so initializeData runs before the
 * adapter is attached to refresh them from persistence.
 */
package com.peldavio.fruitsamurai;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.fruitsamurai.simulation.FSSim;

public class PickBlingActivity extends Activity
{
    /**
     * Holds resource ids for the title, description, unlock-criteria text and image, plus the
     * persistence keys; enabled and active are mutable display state.
     */
    private static class BlingResource
    {
        public BlingResource(int titleId, int descId, int key, int criteriaId,
                int drawResId, int categoryKey)
        {
            drawId = drawResId;
            title = titleId;
            description = descId;
            resourceKey = key;
            this.categoryKey = categoryKey;
            criteria = criteriaId;
            // enabled is left at its default false here; initializeData sets both flags before the
            // list is shown.
            active = false;
        }
        
        public int drawId;
        public int title;
        public int description;
        public int criteria;
        public int resourceKey;
        public int categoryKey;
        public boolean active;
        public boolean enabled;
    }
    
    ListView mBlingList;
    AndroidPersistence mPersistence;
    /**
     * Category 1 holds the three blades and category 2 the two backgrounds; the starting items
     * have criteria 0, and criteria is read only for locked rows.
     */
    public static final BlingResource[] BLINGS = new BlingResource[]
    { new BlingResource(R.string.title_original_blade, R.string.desc_original_blade,
            AndroidPersistence.ORIGINAL_BLADE, 0, R.drawable.original_blade,
            1), new BlingResource(R.string.title_red_katana,
            R.string.desc_red_katana, 3,
            R.string.criteria_red_katana, R.drawable.red_katana, 1),
            new BlingResource(R.string.title_rainbow_edge, R.string.desc_rainbow_edge,
                    4, R.string.criteria_rainbow_edge,
                    R.drawable.rainbow_edge, 1),
            new BlingResource(R.string.title_wood_bg, R.string.desc_wood_bg,
                    AndroidPersistence.ORIGINAL_BACKGROUND, 0, R.drawable.original_wood,
                    2),
            new BlingResource(R.string.title_samurai_dawn_bg, R.string.desc_samurai_dawn_bg,
                    7, R.string.criteria_samurai_dawn_bg,
                    R.drawable.samurai_dawn, 2), };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("Pick Your Blings");
        // Reads persistence from the simulation's static registry, so FSSim must already be
        // initialized, as MainActivity does before launching this screen.
        mPersistence = (AndroidPersistence) FSSim.sObjectRegistry.persistence;
        setContentView(R.layout.pick_bling);
        // Must run before the adapter is created, so the static flags reflect persisted state
        // rather than taps from an earlier visit.
        initializeData();
        mBlingList = (ListView) findViewById(R.id.bling_list);
        
        final BlingAdapter adapter = new BlingAdapter(this);
        mBlingList.setAdapter(adapter);
        mBlingList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                BlingResource bling = (BlingResource) adapter.getItem(position);
                // Taps on locked rows or on the already active row do nothing, so the list never
                // leaves a category without an active item.
                if (bling.enabled && !bling.active)
                {
                    CheckBox check_title = (CheckBox) view.findViewById(R.id.check_title);
                    check_title.setChecked(true);
                    bling.active = true;
                    mPersistence.setActiveResource(bling.categoryKey, bling.resourceKey);
                    // turn off all others in the category
                    for (int i = 0; i < adapter.getCount(); i++)
                    {
                        if (i != position)
                        {
                            int wantedPosition = i;
                            // Say, first visible position is 8, you want position 10, wantedChild
                            // = 2
                            int firstPosition = mBlingList.getFirstVisiblePosition();
                            int wantedChild = wantedPosition - firstPosition;
                            
                            BlingResource otherBling = (BlingResource) adapter.getItem(i);
                            if (otherBling.categoryKey == bling.categoryKey)
                            {
                                otherBling.active = false;
                                // An off-screen row has no view; getView unchecks it when it
                                // scrolls in. Could also check if wantedPosition is between
                                // listView.getFirstVisiblePosition() and
                                // listView.getLastVisiblePosition() instead.
                                if (wantedChild < 0 || wantedChild >= mBlingList.getChildCount())
                                {
                                    continue;
                                }
                                // uncheck it
                                View wantedView = mBlingList.getChildAt(wantedChild);
                                CheckBox check_title_off = (CheckBox) wantedView
                                        .findViewById(R.id.check_title);
                                wantedView.invalidate();
                                check_title_off.setChecked(false);
                            }
                        }
                    }
                }
            }
        });
    }
    
    void initializeData()
    {
        // Both flags are overwritten for each entry; an item is active when its category's stored
        // active key equals its resourceKey.
        for (BlingResource bling : BLINGS)
        {
            if (mPersistence.isResourceEnabled(bling.resourceKey))
            {
                bling.enabled = true;
            } else
            {
                bling.enabled = false;
            }
            if (mPersistence.getActiveResource(bling.categoryKey) == bling.resourceKey)
            {
                bling.active = true;
            } else
            {
                bling.active = false;
            }
        }
    }
    
    private static class BlingAdapter extends BaseAdapter
    {
        
        Context mContext;
        
        public BlingAdapter(Context context)
        {
            mContext = context;
        }
        
        public int getCount()
        {
            // Backed directly by the static array, so a position is an index into BLINGS and also
            // serves as the item id.
            return BLINGS.length;
        }
        
        public Object getItem(int position)
        {
            return BLINGS[position];
        }
        
        public long getItemId(int position)
        {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;
            // Row views are recycled, so every bound field is set on every path; a field left
            // unset would show a previous row's state.
            if (convertView == null)
            { // if it's not recycled, initialize some attributes
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.bling_list_item, null);
            } else
            {
                view = convertView;
            }
            BlingResource res = (BlingResource) getItem(position);
            CheckBox check_title = (CheckBox) view.findViewById(R.id.check_title);
            check_title.setEnabled(res.enabled);
            TextView text = (TextView) view.findViewById(R.id.description);
            ImageView img = (ImageView) view.findViewById(R.id.img_item);
            // A locked row gets a disabled, unchecked checkbox and shows its unlock criteria and a
            // generic image instead of the description and artwork.
            if (res.enabled)
            {
                text.setText(res.description);
                if (res.active)
                {
                    check_title.setChecked(true);
                } else
                {
                    check_title.setChecked(false);
                }
                img.setBackgroundResource(res.drawId);
                
            } else
            {
                text.setText(res.criteria);
                check_title.setChecked(false);
                img.setBackgroundResource(R.drawable.unkown_item);
            }
            
            check_title.setText(res.title);
            return view;
        }
        
    }
    
}
