/*
 * Adapter over the maps built by SetUpkeepList that renders one setting_project_item row per map:
 * name, description, and a distance/time line. It keeps the list reference it is given and reads
 * size and items from it on each call.
 */
package cn.ixlenia.app.widget.car.upkeep;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixlenia.app.R;

import java.io.File;
import java.util.List;
import java.util.Map;

class SetUpkeepListAdapter extends BaseAdapter{
    LayoutInflater mInflater;
    private List<? extends Map<String, ?>> mList;

    public SetUpkeepListAdapter(Context context, List<? extends Map<String, ?>> data) {
        mInflater = LayoutInflater.from(context);
        mList = data;

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView is reused as is, and its child views are looked up again on every
        // call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.setting_project_item, null);
        }

        TextView projectName = (TextView) convertView.findViewById(R.id.stpi_pname_tv);
        projectName.setText((String) mList.get(position).get("pName"));

        TextView projectDes = (TextView) convertView.findViewById(R.id.stpi_pdescription_tv);
        projectDes.setText((String) mList.get(position).get("pDes"));

        TextView projectArgs = (TextView) convertView.findViewById(R.id.stpi_pargs_tv);
        // With pDistanceArg "5000" and pTimeArg "6", this gives "5000Km/6月", since File.separator
        // is "/" on Android.
        String argStr = (String) mList.get(position).get("pDistanceArg") + "Km"
                + File.separator + (String) mList.get(position).get("pTimeArg")
                + "月";
        projectArgs.setText(argStr);

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, matching how SetUpkeepList indexes listItem on click.
        return position;
    }
}
