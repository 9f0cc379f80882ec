/*
 * Shows four index-aligned lists as rows of the 查件 list and reuses the row views the ListView
 * hands back. The click listener of each row is set again on every getView call. It therefore
 * captures the position the view shows now and passes that row's 识别码 to the callback.
 */
package com.bs.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.bskp.R;

import java.util.List;

/**
 * 查件（走件流程）列表适配器。
 * One row per scan event: type, date and remark. Tapping a row calls back with its position and
 * 识别码, which the caller uses to fetch the event's picture.
 */
public class ChaJianAdapter extends BaseAdapter {

    private Context context;
    private List<String> leixing;
    private List<String> riqi;
    private List<String> beizhu;
    private List<String> shibiema;
    private CallBackInterface callBack;

    public ChaJianAdapter(Context context, List<String> leixing, List<String> riqi, List<String> beizhu,
                          List<String> shibiema, CallBackInterface callBack) {
        this.context = context;
        this.leixing = leixing;
        this.riqi = riqi;
        this.beizhu = beizhu;
        this.shibiema = shibiema;
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        // The row count follows leixing alone, so riqi, beizhu and shibiema need at least as many
        // entries, or getView fails on a missing index.
        return leixing.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem gives the 识别码 string, not a row object.
        return shibiema.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated; a recycled one keeps its views and just gets new text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chajian, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_chajian_leixing)).setText(leixing.get(position));
        ((TextView) convertView.findViewById(R.id.item_chajian_riqi)).setText(riqi.get(position));
        ((TextView) convertView.findViewById(R.id.item_chajian_beizhu)).setText(beizhu.get(position));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.callBackClick(position, shibiema.get(position));
            }
        });
        return convertView;
    }
}
