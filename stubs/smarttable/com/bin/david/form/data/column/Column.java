// Stand-in for SmartTable (com.bin.david.form): one column, the values of one annotated field of the rows.
package com.bin.david.form.data.column;

import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.format.draw.TextDrawFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Column<T> {
    private final Field field;
    private final int id;
    private String columnName;
    private IDrawFormat<T> drawFormat = new TextDrawFormat<>();
    private final List<T> datas = new ArrayList<>();

    /**
     * Takes a Field and an id, while the library's Column constructor takes the column name and
     * field name.
     */
    public Column(String columnName, Field field, int id) {
        this.columnName = columnName;
        this.field = field;
        this.id = id;
        field.setAccessible(true);
    }

    public int getId() {
        return id;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public IDrawFormat<T> getDrawFormat() {
        return drawFormat;
    }

    public void setDrawFormat(IDrawFormat<T> drawFormat) {
        this.drawFormat = drawFormat == null ? new TextDrawFormat<>() : drawFormat;
    }

    /** The values of this column, one per row. */
    public List<T> getDatas() {
        return datas;
    }

    /** Reads this column's field from each row. */
    @SuppressWarnings("unchecked")
    public void fill(List<?> rows) {
        datas.clear();
        for (Object row : rows) {
            try {
                datas.add((T) field.get(row));
            } catch (IllegalAccessException e) {
                datas.add(null);
            }
        }
    }

    public String format(T data) {
        return data == null ? "" : String.valueOf(data);
    }
}
