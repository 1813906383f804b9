// Stand-in for SmartTable (com.bin.david.form): how a column's cells are measured and drawn.
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;

public interface IDrawFormat<T> {
    /** Width in px the cell of row position needs, without the table's padding. */
    int measureWidth(Column<T> column, int position, TableConfig config);

    /** Height in px the cell of row position needs, without the table's padding. */
    int measureHeight(Column<T> column, int position, TableConfig config);

    /** Draws the cell inside rect; config.getPaint() is set up for content text. */
    void draw(Canvas c, Rect rect, CellInfo<T> cellInfo, TableConfig config);
}
