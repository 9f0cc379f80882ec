/*
 * Feeds the saved-order screen with one row per order, showing its date, numbers, sender,
 * recipient and item. The data comes from eight parallel lists. Tapping a row's delete button only
 * reports the position and order number through the callback. The caller then decides whether to
 * call remove, which trims all eight lists at that index and redraws.
 */
package com.bs.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.bskp.R;

import java.util.List;

/**
 * 下单记录列表适配器。
 * The eight lists are index-aligned, one entry per saved order. The delete button of a row calls
 * back with that row's position and DingDanHao; removing the row is left to the caller.
 */
public class ListViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> riqi;
    private List<String> jijianren;
    private List<String> jijiandizhi;
    private List<String> shoujianren;
    private List<String> shoujiandizhi;
    private List<String> wupingname;
    private List<String> dingdanhao;
    private List<String> danhao;
    private CallBackInterface callBack;

    public ListViewAdapter(Context context, List<String> riqi, List<String> jijianren, List<String> jijiandizhi,
                           List<String> shoujianren, List<String> shoujiandizhi, List<String> wupingname,
                           List<String> dingdanhao, List<String> danhao, CallBackInterface callBack) {
        // The lists are kept as given, not copied, so remove also changes the lists the caller
        // holds.
        this.context = context;
        this.riqi = riqi;
        this.jijianren = jijianren;
        this.jijiandizhi = jijiandizhi;
        this.shoujianren = shoujianren;
        this.shoujiandizhi = shoujiandizhi;
        this.wupingname = wupingname;
        this.dingdanhao = dingdanhao;
        this.danhao = danhao;
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        // danhao is filled last in XDJiLuActivity, so it is never longer than the other lists.
        return danhao.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the order number (dingdanhao), the same value the delete callback
        // passes.
        return dingdanhao.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //删除一行
    public void remove(int position) {
        // Every list drops the same index so the rows stay aligned; removing from only some would
        // shift later fields onto the wrong order. For example, with three orders, remove(1)
        // leaves the former row 2 at index 1 in all eight lists.
        riqi.remove(position);
        jijianren.remove(position);
        jijiandizhi.remove(position);
        shoujianren.remove(position);
        shoujiandizhi.remove(position);
        wupingname.remove(position);
        dingdanhao.remove(position);
        danhao.remove(position);
        // Without this the ListView keeps its old row count and may ask for an index that no
        // longer exists.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_xdjilu, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_xdjilu_riqi)).setText(context.getString(R.string.xdjilu_item_riqi, riqi.get(position)));
        ((TextView) convertView.findViewById(R.id.item_xdjilu_danhao)).setText(context.getString(R.string.xdjilu_item_danhao, danhao.get(position)));
        ((TextView) convertView.findViewById(R.id.item_xdjilu_dingdanhao)).setText(context.getString(R.string.xdjilu_item_dingdanhao, dingdanhao.get(position)));
        ((TextView) convertView.findViewById(R.id.item_xdjilu_jijianren)).setText(context.getString(R.string.xdjilu_item_jijianren, jijianren.get(position)));
        ((TextView) convertView.findViewById(R.id.item_xdjilu_jijiandizhi)).setText(context.getString(R.string.xdjilu_item_jijiandizhi, jijiandizhi.get(position)));
        ((TextView) convertView.findViewById(R.id.item_xdjilu_shoujianren)).setText(context.getString(R.string.xdjilu_item_shoujianren, shoujianren.get(position)));
        ((TextView) convertView.findViewById(R.id.item_xdjilu_shoujiandizhi)).setText(context.getString(R.string.xdjilu_item_shoujiandizhi, shoujiandizhi.get(position)));
        ((TextView) convertView.findViewById(R.id.item_xdjilu_wupingname)).setText(context.getString(R.string.xdjilu_item_wupingname, wupingname.get(position)));

        // The delete button, not the whole row, carries the click. Its listener is replaced on
        // each getView, so a recycled row reports its current position.
        Button delete = (Button) convertView.findViewById(R.id.item_xdjilu_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.callBackClick(position, dingdanhao.get(position));
            }
        });
        return convertView;
    }
}
