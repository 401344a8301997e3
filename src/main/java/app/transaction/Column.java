/*
 * Describes one table column: its name, the SQL type written into CREATE TABLE, and the DataType
 * that decides how values are converted on insert and on read. Columns act as HashMap keys in row
 * maps. Equality compares all three fields, while hashCode uses only the name, which stays
 * consistent because equal columns share a name.
 */
package app.transaction;

import util.CollectionUtils;

public class Column {
    public enum DataType {
        Boolean,
        Date,
        Double,
        Float,
        Integer,
        Long,
        Text
    }

    private final DataType dataType;
    private final String name;
    private final String sqlType;

    public Column(String name, DataType dataType, String sqlType) {
        this.name = name;
        this.dataType = dataType;
        this.sqlType = sqlType;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getSqlType() {
        return sqlType;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Column)) {
            return false;
        }
        Column c = (Column) obj;
        if (!CollectionUtils.areEqual(name, c.name)) {
            return false;
        }
        if (!CollectionUtils.areEqual(dataType, c.dataType)) {
            return false;
        }
        if (!CollectionUtils.areEqual(sqlType, c.sqlType)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public String toString() {
        // E.g. a column named id with SQL type INTEGER prints DbColumn[id INTEGER].
        return String.format("DbColumn[%s %s]", name, sqlType);
    }
}
