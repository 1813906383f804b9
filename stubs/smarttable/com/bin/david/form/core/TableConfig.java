// Stand-in for SmartTable (com.bin.david.form): a table's settings and paints.
package com.bin.david.form.core;

import android.graphics.Paint;

import com.bin.david.form.data.format.grid.BaseGridFormat;

public class TableConfig {
    // keeps the column titles in place while the rows scroll under them
    private boolean fixedXSequence;
    private BaseGridFormat tableGridFormat = new BaseGridFormat();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float textSize;
    final int padding;
    final int textColor = 0xFF333333;
    final int titleColor = 0xFF111111;
    final int titleBackground = 0xFFEEEEEE;
    final int gridColor = 0xFFCCCCCC;

    TableConfig(float density) {
        textSize = 13 * density;
        padding = (int) (8 * density);
    }

    public boolean getFixedXSequence() {
        return fixedXSequence;
    }

    public void setFixedXSequence(boolean fixedXSequence) {
        this.fixedXSequence = fixedXSequence;
    }

    public BaseGridFormat getTableGridFormat() {
        return tableGridFormat;
    }

    public void setTableGridFormat(BaseGridFormat tableGridFormat) {
        this.tableGridFormat = tableGridFormat == null ? new BaseGridFormat() : tableGridFormat;
    }

    /** The content text paint; the table sets it up again before each cell. */
    public Paint getPaint() {
        return paint;
    }

    void resetPaint(int color) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }
}
