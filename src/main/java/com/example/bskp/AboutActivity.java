/*
 * Shows the app name and the installed version under a title bar whose back icon closes the
 * screen.
 */
package com.example.bskp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bs.TitleBar.CustomTitleBar;

/**
 * 关于：应用名称和版本号。
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titlebar_about);
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes the activity; no result is set.
                AboutActivity.this.finish();
            }
        });

        TextView name = (TextView) findViewById(R.id.about_text_name);
        name.setText(R.string.app_name);
        TextView version = (TextView) findViewById(R.id.about_text_version);
        // The version name is inserted as the argument of the about_version format string.
        version.setText(getString(R.string.about_version, getVersionName()));
    }

    // 版本号，取不到时为 "1.0"
    private String getVersionName() {
        try {
            // Reads versionName from the package manager for this package; any exception, like a
            // null or empty name, falls through to the default.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            }
        } catch (Exception e) {
        }
        return "1.0";
    }
}
