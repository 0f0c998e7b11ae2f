/*
 * Shows the contact screen by inflating its layout on creation. It holds no other state or
 * behaviour.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cydaria.administrator.yaopai.R;

public class WoDe_Contact_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wode__contact);
    }
}
