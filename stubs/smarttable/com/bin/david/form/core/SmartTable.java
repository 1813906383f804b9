// Stand-in for SmartTable (com.bin.david.form): a view that draws a table of annotated beans, a title row and one row per bean.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bin.david.form.annotation.SmartColumn;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The columns are the bean's @SmartColumn fields in id order, read when the first rows of a
 * bean class arrive; a change to a column (name, draw format) shows after notifyDataChanged().
 * Cells are drawn by each column's IDrawFormat and outlined by config's tableGridFormat. Wider
 * than the view, the columns scroll sideways; narrower, they share the spare width. Taller, the
 * rows scroll, under fixed column titles when config's fixedXSequence is set.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SmartTable<T> extends View {
    private final TableConfig config;
    private final List<T> rows = new ArrayList<>();
    private final List<Column> columns = new ArrayList<>();
    private final Paint gridPaint = new Paint();
    private final Rect rect = new Rect();
    private final CellInfo cellInfo = new CellInfo();
    private Class<?> rowClass;
    private String tableName = "";
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    private int nameHeight;
    private int titleHeight;
    private int contentWidth;
    private int contentHeight;
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        config = new TableConfig(density);
        gridPaint.setStrokeWidth(Math.max(1f, density));
    }

    public TableConfig getConfig() {
        return config;
    }

    public List<Column> getColumns() {
        return columns;
    }

    /** Shows these rows in place of the ones shown. */
    public void setData(List<T> data) {
        rows.clear();
        offsetX = 0;
        offsetY = 0;
        addData(data, true);
    }

    /** Adds rows after (isFoot) or before the ones shown. */
    public void addData(List<T> data, boolean isFoot) {
        if (data != null) {
            if (isFoot) rows.addAll(data);
            else rows.addAll(0, data);
        }
        if (!rows.isEmpty() && rows.get(0).getClass() != rowClass) parseColumns(rows.get(0).getClass());
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        for (Column column : columns) column.fill(rows);
        measureTable();
        offsetX = Math.min(offsetX, maxX());
        offsetY = Math.min(offsetY, maxY());
        requestLayout();
        invalidate();
    }

    private void parseColumns(Class<?> type) {
        rowClass = type;
        columns.clear();
        com.bin.david.form.annotation.SmartTable table =
                type.getAnnotation(com.bin.david.form.annotation.SmartTable.class);
        tableName = table == null ? "" : table.name();
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field field : k.getDeclaredFields()) {
                SmartColumn sc = field.getAnnotation(SmartColumn.class);
                if (sc != null) {
                    // Each column is titled with its field's name, while the library's
                    // @SmartColumn also has a name that sets the title.
                    columns.add(new Column(field.getName(), field, sc.id()));
                }
            }
        }
        columns.sort((a, b) -> Integer.compare(a.getId(), b.getId()));
    }

    private void measureTable() {
        int pad = config.padding;
        config.resetPaint(config.textColor);
        Paint.FontMetrics fm = config.getPaint().getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        nameHeight = tableName.isEmpty() ? 0 : textHeight + 2 * pad;
        titleHeight = columns.isEmpty() ? 0 : textHeight + 2 * pad;
        widths = new int[columns.size()];
        heights = new int[rows.size()];
        contentWidth = 0;
        for (int c = 0; c < columns.size(); c++) {
            Column column = columns.get(c);
            config.resetPaint(config.titleColor);
            int width = (int) Math.ceil(config.getPaint().measureText(String.valueOf(column.getColumnName())));
            for (int r = 0; r < rows.size(); r++) {
                config.resetPaint(config.textColor);
                width = Math.max(width, column.getDrawFormat().measureWidth(column, r, config));
                heights[r] = Math.max(heights[r], column.getDrawFormat().measureHeight(column, r, config));
            }
            widths[c] = width + 2 * pad;
            contentWidth += widths[c];
        }
        contentHeight = nameHeight + titleHeight;
        for (int r = 0; r < rows.size(); r++) {
            heights[r] += 2 * pad;
            contentHeight += heights[r];
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec), resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = columns.size();
        if (n == 0) return;
        float spare = contentWidth < getWidth() ? (getWidth() - contentWidth) / (float) n : 0;
        int[] x = new int[n + 1];
        float left = -offsetX;
        for (int c = 0; c <= n; c++) {
            x[c] = Math.round(left);
            if (c < n) left += widths[c] + spare;
        }
        int header = nameHeight + titleHeight;
        // Here the flag pins the table name and column titles, while in the library it pins the
        // lettered X sequence row and setFixedTitle pins the titles.
        boolean fixed = config.getFixedXSequence();
        int headerTop = fixed ? 0 : Math.round(-offsetY);

        canvas.save();
        if (fixed) canvas.clipRect(0, header, getWidth(), getHeight());
        int y = Math.round(header - offsetY);
        for (int r = 0; r < rows.size(); r++) {
            if (y < getHeight() && y + heights[r] > 0) {
                for (int c = 0; c < n; c++) {
                    Column column = columns.get(c);
                    Object data = column.getDatas().get(r);
                    rect.set(x[c], y, x[c + 1], y + heights[r]);
                    cellInfo.set(column, data, column.format(data));
                    config.resetPaint(config.textColor);
                    column.getDrawFormat().draw(canvas, rect, cellInfo, config);
                    resetGridPaint();
                    config.getTableGridFormat().drawContentGrid(canvas, c, r, rect, cellInfo, gridPaint);
                }
            }
            y += heights[r];
        }
        canvas.restore();

        // table name and column titles, over the rows
        Paint paint = config.getPaint();
        config.resetPaint(config.titleBackground);
        canvas.drawRect(0, headerTop, getWidth(), headerTop + header, paint);
        config.resetPaint(config.titleColor);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        if (nameHeight > 0) {
            canvas.drawText(tableName, getWidth() / 2f, headerTop + nameHeight / 2f + baseline, paint);
        }
        int titleTop = headerTop + nameHeight;
        resetGridPaint();
        for (int c = 0; c < n; c++) {
            canvas.drawText(String.valueOf(columns.get(c).getColumnName()), (x[c] + x[c + 1]) / 2f,
                    titleTop + titleHeight / 2f + baseline, paint);
            canvas.drawLine(x[c + 1], titleTop, x[c + 1], titleTop + titleHeight, gridPaint);
        }
        canvas.drawLine(0, titleTop + titleHeight, getWidth(), titleTop + titleHeight, gridPaint);
    }

    private void resetGridPaint() {
        gridPaint.setColor(config.gridColor);
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    private float maxX() {
        return Math.max(0, contentWidth - getWidth());
    }

    private float maxY() {
        return Math.max(0, contentHeight - getHeight());
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction < 0 ? offsetX > 0 : offsetX < maxX();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? offsetY > 0 : offsetY < maxY();
    }

    // Handles drag scrolling only, without the fling or pinch zoom the library offers.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return maxX() > 0 || maxY() > 0;
            case MotionEvent.ACTION_MOVE:
                offsetX = Math.max(0, Math.min(offsetX + lastX - event.getX(), maxX()));
                offsetY = Math.max(0, Math.min(offsetY + lastY - event.getY(), maxY()));
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
