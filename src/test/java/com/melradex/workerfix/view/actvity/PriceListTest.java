/*
 * Walks the price list from the top categories to the second level, then opens the per-item price
 * screen directly by id, with worker 1 signed in. list waits until a RecyclerView holds the
 * expected number of rows before any row is read, and text reads one view of a shown row.
 */
package com.melradex.workerfix.view.actvity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.my.activity.pricelist.SpecificPiceActivity;
import com.melradex.workerfix.my.activity.pricelist.TwoLevelPricelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceListTest extends AgainstBackend {

    @Before
    public void signIn() {
        Screens.signIn(1);
    }

    /**
     * Rows are counted as attached children, so the count matches only when every expected row is
     * laid out.
     */
    private static RecyclerView list(Activity screen, int id, int rows) {
        RecyclerView list = screen.findViewById(id);
        Screens.until(() -> list.getChildCount() == rows);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void pricesShowTwoLevelsAndOneListById() {
        Activity top = Screens.start(PriceListActivity.class);
        RecyclerView categories = list(top, R.id.lv_price_list_view, 3);
        assertEquals("水路维修", text(categories, 0, R.id.tv_pricel_list_name));
        // Tapping the first category opens the second level, titled with that category's name.
        categories.getChildAt(0).performClick();

        Activity two = Screens.next(top);
        assertEquals(TwoLevelPricelActivity.class, two.getClass());
        assertEquals("水路维修", ((TextView) two.findViewById(R.id.tv_two_level_pricel_title)).getText().toString());
        RecyclerView left = list(two, R.id.rv_two_level_pricel_view, 2);
        assertEquals("龙头阀门", text(left, 1, R.id.tv_pricel_list_name));
        // Choosing the second left-hand entry loads its items on the right: two rows, the first
        // with its name, a price of 50.00 and a note.
        left.getChildAt(1).performClick();
        RecyclerView right = list(two, R.id.rv_two_level_pricel_detailed, 2);
        assertEquals("更换水龙头", text(right, 0, R.id.tv_specific_pice_name));
        assertEquals("50.00", text(right, 0, R.id.tv_specific_pice_price));
        assertEquals("材料由客户自购", text(right, 0, R.id.tv_specific_pice_content));

        // SpecificPiceActivity is given the category by extras: "31" as the id, and "清洗保养" as the
        // name shown in its title.
        Activity screen = Screens.start(new Intent(Screens.app(), SpecificPiceActivity.class)
                .putExtra("id", "31").putExtra("name", "清洗保养"));
        assertEquals("清洗保养", ((TextView) screen.findViewById(R.id.tv_specific_price_title)).getText().toString());
        RecyclerView rows = list(screen, R.id.rv_specific_price_view, 2);
        assertEquals("空调加氟", text(rows, 1, R.id.tv_specific_pice_name));
        assertEquals("150.00", text(rows, 1, R.id.tv_specific_pice_price));
        assertEquals("含材料", text(rows, 1, R.id.tv_specific_pice_content));
    }
}
