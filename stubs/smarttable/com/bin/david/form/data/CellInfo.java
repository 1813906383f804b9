// Stand-in for SmartTable (com.bin.david.form): the cell being drawn.
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

public class CellInfo<T> {
    public Column<T> column;
    // the field's value in this row, and its text
    public T data;
    public String value;

    public void set(Column<T> column, T data, String value) {
        this.column = column;
        this.data = data;
        this.value = value;
    }
}
