// Stand-in for SmartTable (com.bin.david.form): the grid lines drawn around each content cell.
package com.bin.david.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;

public class BaseGridFormat {
    /** Draws the cell's bottom line (when isShowHorizontalLine) and its right line. */
    public void drawContentGrid(Canvas canvas, int col, int row, Rect rect, CellInfo<?> cellInfo, Paint paint) {
        if (isShowHorizontalLine(col, row, cellInfo)) {
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        }
        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
    }

    public boolean isShowHorizontalLine(int col, int row, CellInfo<?> cellInfo) {
        return true;
    }
}
