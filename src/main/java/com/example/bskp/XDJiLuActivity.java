/*
 * Lists the stored order records and lets the user delete one after confirming. All records are
 * loaded once from XiaDanDataDAO.getScrollData and split into eight parallel string lists, where
 * index i of each list belongs to record i; ListViewAdapter displays these lists. The adapter
 * reports a click through CallBackInterface with the row position and that row's order number.
 * Confirming removes the row from the adapter and deletes the stored record by that number.
 */
package com.example.bskp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bs.Adapter.CallBackInterface;
import com.bs.Adapter.ListViewAdapter;
import com.bs.TitleBar.CustomTitleBar;
import com.galdeno.XiaDanData;
import com.galdeno.XiaDanDataDAO;

import java.util.ArrayList;
import java.util.List;

public class XDJiLuActivity extends AppCompatActivity  {
    private ListView lv;
    /**
     * Snapshot of all records, taken once in onCreate.
     */
    private List<XiaDanData> xdList;
    /**
     * Parallel column lists fed to the adapter; entries must stay in the same order as xdList so
     * each index describes one record.
     */
    private List<String> riqi;
    private List<String> jijianren;
    private List<String> jijiandizhi;
    private List<String> shoujianren;
    private List<String> shoujiandizhi;
    private List<String> wupingname;
    private List<String> dingdanhao;
    private List<String> danhao;
    private ListViewAdapter adapter;
    private XiaDanDataDAO xiadandataDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xdjilu);
        xiadandataDAO=new XiaDanDataDAO(getBaseContext());
        xdList=xiadandataDAO.getScrollData();
        riqi=new ArrayList<>();
        jijianren=new ArrayList<>();
        jijiandizhi=new ArrayList<>();
        shoujianren=new ArrayList<>();
        shoujiandizhi=new ArrayList<>();
        wupingname=new ArrayList<>();
        dingdanhao=new ArrayList<>();
        danhao=new ArrayList<>();

        // Any exception, such as a null field whose toString throws, ends the loop silently, and
        // the adapter gets whatever was added before it.
        try {
            for(int i=0;i < xdList.size();i++) {
                riqi.add(xdList.get(i).getRiQi().toString());
                jijianren.add(xdList.get(i).getJiJianRenName().toString());
                jijiandizhi.add(xdList.get(i).getJiJianRenAddress().toString());
                shoujianren.add(xdList.get(i).getShouJianRenName().toString());
                shoujiandizhi.add(xdList.get(i).getShouJianRenAddress().toString());
                wupingname.add(xdList.get(i).getWuPingName().toString());
                dingdanhao.add(xdList.get(i).getDingDanHao().toString());
                danhao.add(xdList.get(i).getDanHao().toString());
            }
        }catch (Exception e){
        }
        lv=(ListView)findViewById(R.id.xdjilu_item_lv);
        //实例化适配器
        adapter =new ListViewAdapter(this,riqi,jijianren,jijiandizhi,shoujianren,shoujiandizhi,wupingname,dingdanhao,danhao, new CallBackInterface() {
            @Override
            public void callBackClick(int position,String dingdanhao) {

                // Deletion happens only on the positive button; the negative one just closes the
                // dialog.
                new AlertDialog.Builder(XDJiLuActivity.this).setTitle(R.string.message_04).setIcon(R.drawable.shanchu)
                        .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is removed from the adapter by position and the stored
                                // record is deleted by order number, so both must refer to the
                                // same entry.
                                adapter.remove(position);
                                xiadandataDAO.detele(dingdanhao.toString());
                            }
                        }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
        //为lv设置适配器
        lv.setAdapter(adapter);

        CustomTitleBar titleBar =  (CustomTitleBar)this.findViewById(R.id.titlebar_xdjilu);
        // 左按钮 接口
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XDJiLuActivity.this.finish();
            }
        });
    }

    class MyOnClickCListener implements View.OnClickListener{//创建监听类
        @Override
        public void onClick(View v) {
            // Both branches are empty, so any click routed here does nothing.
            if (v.getId() == R.id.ShowTv1) {

            } else {

            }
        }
    }
}
