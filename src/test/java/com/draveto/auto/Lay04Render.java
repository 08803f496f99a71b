package com.draveto.auto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Throwaway (lay04 helper, deleted after use): draws item layouts with sample texts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lay04Render {
    @Test
    public void render() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        a.setTheme(R.style.AppTheme);
        String[] names = System.getProperty("lay04", "").split(",");
        int d = (int) a.getResources().getDisplayMetrics().density;
        for (int chunk = 0; chunk * 8 < names.length; chunk++) {
            LinearLayout box = new LinearLayout(a);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundColor(Color.WHITE);
            for (int i = chunk * 8; i < Math.min(names.length, chunk * 8 + 8); i++) {
                TextView head = new TextView(a);
                head.setText("[" + names[i] + "]");
                head.setBackgroundColor(0xFFFFF59D);
                box.addView(head);
                int id = a.getResources().getIdentifier(names[i], "layout", a.getPackageName());
                View v = LayoutInflater.from(a).inflate(id, box, false);
                fill(v, new int[]{0});
                box.addView(v);
            }
            box.measure(View.MeasureSpec.makeMeasureSpec(360 * d, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            box.layout(0, 0, box.getMeasuredWidth(), box.getMeasuredHeight());
            Bitmap b = Bitmap.createBitmap(box.getWidth(), Math.max(1, box.getHeight()), Bitmap.Config.ARGB_8888);
            box.draw(new Canvas(b));
            File dir = new File("/tmp/lay04-render");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "r" + chunk + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private void fill(View v, int[] n) {
        if (v instanceof TextView && v.getId() > 0 && ((TextView) v).getText().length() == 0) {
            ((TextView) v).setText(v instanceof EditText ? "1" : "样例" + (++n[0]));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) fill(g.getChildAt(i), n);
        }
    }
}
