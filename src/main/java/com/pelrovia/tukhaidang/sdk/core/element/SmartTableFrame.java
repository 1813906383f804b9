package com.pelrovia.tukhaidang.sdk.core.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.column.Column;

import java.util.List;

/**
 * A SmartTable of rows of T in a frame. Each time rows arrive, every column is handed to the
 * columns handler (to name it, give it a draw format) before the table is drawn again.
 */
@SuppressWarnings("rawtypes")
public class SmartTableFrame<T> extends FrameLayout {

    public interface ColumnsHandler<T> {
        void onColumns(Column column, List<T> datas);
    }

    public interface ViewSizeChange {
        void onSizeChanged(int width, int height);
    }

    public interface TableInitExtra<T> {
        void onInit(SmartTable<T> table);
    }

    private final SmartTable<T> mTable;
    private ColumnsHandler<T> mColumnsHandler;
    private ViewSizeChange mViewSizeChange;

    public SmartTableFrame(Context context) {
        this(context, null);
    }

    public SmartTableFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTable = new SmartTable<>(context);
        addView(mTable, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setColumnsHandler(ColumnsHandler<T> columnsHandler) {
        mColumnsHandler = columnsHandler;
    }

    public void setViewSizeChange(ViewSizeChange viewSizeChange) {
        mViewSizeChange = viewSizeChange;
    }

    /**
     * Hands the table over once, to set it up (its config).
     */
    public void setTableInitExtra(TableInitExtra<T> tableInitExtra) {
        tableInitExtra.onInit(mTable);
    }

    /**
     * Shows these rows in place of the ones shown.
     */
    public void upTableData(List<T> datas) {
        mTable.setData(datas);
        handleColumns(datas);
    }

    /**
     * Adds rows after (isFoot) or before the ones shown.
     */
    public void addTableData(List<T> datas, boolean isFoot) {
        mTable.addData(datas, isFoot);
        handleColumns(datas);
    }

    private void handleColumns(List<T> datas) {
        if (mColumnsHandler == null) return;
        for (Column column : mTable.getColumns()) {
            mColumnsHandler.onColumns(column, datas);
        }
        mTable.notifyDataChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mViewSizeChange != null) mViewSizeChange.onSizeChanged(w, h);
    }
}
