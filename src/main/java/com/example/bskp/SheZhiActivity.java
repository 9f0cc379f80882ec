/*
 * Edits app settings kept as key/value pairs through MesystemDAO: the server address, ten on/off
 * switches and the chosen Bluetooth scale. onCreate reads every value into the views, and the save
 * button writes them all back and closes the screen. The scale spinner is backed by two parallel
 * lists, names for display and addresses for storage. These lists are built from the paired
 * devices plus the stored scale.
 */
package com.example.bskp;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bs.TitleBar.CustomTitleBar;
import com.bs.bsBlue.BluetoothScaleManager;
import com.galdeno.Mesystem;
import com.galdeno.MesystemDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置：服务器地址、各扫描界面的开关（"1"/"0"）和蓝牙电子秤。
 * Every value is shown as stored when the screen opens and written back only on save.
 */
public class SheZhiActivity extends AppCompatActivity {

    // t_system keys of the checkboxes, in the same order as CHECK_IDS
    private static final String[] CHECK_KEYS = {
            "RepeatScanTips", "DaoJianPhoto", "PianJianPhoto", "ZhuanChuPhoto", "QianShouPhoto",
            "WenTiPhoto", "LanShouPhoto", "FaJianPhoto", "ImgTimerUp", "QianShouJinETS" };
    /**
     * This must keep the same length and order as CHECK_KEYS. Entry i of each array names the same
     * setting, and both loops index one array by the other's positions.
     */
    private static final int[] CHECK_IDS = {
            R.id.shezhi_check_repeatscantips, R.id.shezhi_check_daojianphoto, R.id.shezhi_check_paijianphoto,
            R.id.shezhi_check_zhuanchuphoto, R.id.shezhi_check_qianshouphoto, R.id.shezhi_check_wentiphoto,
            R.id.shezhi_check_lanshouphoto, R.id.shezhi_check_fajianphoto, R.id.shezhi_check_imgtimerup,
            R.id.shezhi_check_qianshoujinets };

    MesystemDAO mesystemDAO;
    private EditText serverIP;
    /**
     * Holds one CheckBox per key, filled in onCreate in CHECK_IDS order.
     */
    private CheckBox[] checks = new CheckBox[CHECK_IDS.length];
    private Spinner scale;
    // 电子秤：名称和地址，与下拉框的行一一对应
    private List<String> scaleNames = new ArrayList<String>();
    private List<String> scaleAddresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shezhi);

        CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titlebar_shezhi);
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SheZhiActivity.this.finish();
            }
        });

        mesystemDAO = new MesystemDAO(this);

        serverIP = (EditText) findViewById(R.id.shezhi_edit_serverip);
        serverIP.setText(getValue("ServerIP"));

        for (int i = 0; i < CHECK_IDS.length; i++) {
            checks[i] = (CheckBox) findViewById(CHECK_IDS[i]);
            // Only the stored text "1" checks a box; "0", "" or any other value leaves it
            // unchecked, and save writes back "1" or "0".
            checks[i].setChecked(getValue(CHECK_KEYS[i]).equals("1"));
        }

        //已配对的蓝牙设备
        String shebeiAddress = getValue("shebeiAddress");
        List<BluetoothDevice> devices = BluetoothScaleManager.getInstance().checkDevices();
        for (int i = 0; i < devices.size(); i++) {
            String name = null;
            // A device without a readable name, or whose name the missing permission hides, is
            // listed by its address instead.
            try {
                name = devices.get(i).getName();
            } catch (SecurityException e) {
            }
            scaleAddresses.add(devices.get(i).getAddress());
            scaleNames.add(name == null || name.length() == 0 ? devices.get(i).getAddress() : name);
        }
        // The stored scale stays in the list even while it is not paired or Bluetooth is off,
        // so saving keeps it.
        if (shebeiAddress.length() > 0 && !scaleAddresses.contains(shebeiAddress)) {
            String shebeiName = getValue("shebeiName");
            scaleAddresses.add(shebeiAddress);
            scaleNames.add(shebeiName.length() > 0 ? shebeiName : shebeiAddress);
        }
        scale = (Spinner) findViewById(R.id.shezhi_spinner_scale);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, scaleNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scale.setAdapter(adapter);
        // With no stored scale, or one not in the list, the spinner keeps its default first row,
        // so saving stores that device.
        if (scaleAddresses.contains(shebeiAddress)) {
            scale.setSelection(scaleAddresses.indexOf(shebeiAddress));
        }

        Button save = (Button) findViewById(R.id.shezhi_click_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    //保存
    private void save() {
        // The address is trimmed so that stray spaces typed around it are not stored.
        mesystemDAO.Up_str(new Mesystem("ServerIP", serverIP.getText().toString().trim()));
        for (int i = 0; i < CHECK_KEYS.length; i++) {
            mesystemDAO.Up_str(new Mesystem(CHECK_KEYS[i], checks[i].isChecked() ? "1" : "0"));
        }
        // The position is -1 when the spinner is empty (no paired devices and no stored scale),
        // and then the stored scale is left as it was.
        int position = scale.getSelectedItemPosition();
        if (position >= 0 && position < scaleAddresses.size()) {
            mesystemDAO.Up_str(new Mesystem("shebeiAddress", scaleAddresses.get(position)));
            // The display name is stored as well, so the scale can still be listed by name later
            // while it is not paired.
            mesystemDAO.Up_str(new Mesystem("shebeiName", scaleNames.get(position)));
        }
        Toast.makeText(this, R.string.shezhi_saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    // The stored value, "" when the key is missing or NULL.
    private String getValue(String key) {
        String zhi = mesystemDAO.find_str(key).getZhi();
        return zhi == null ? "" : zhi;
    }
}
