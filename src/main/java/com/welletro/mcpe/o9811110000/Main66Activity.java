/*
 * Shows the activity_main66 layout when created, with no further setup, data loading or listeners
 * attached in this class.
 */
package com.welletro.mcpe.o9811110000;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Main66Activity extends AppCompatActivity {
    static String TMP1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main66);


    }
}
