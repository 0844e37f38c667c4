/*
 * Orders rows held as string arrays by the case-sensitive String ordering of the text in one fixed
 * column.
 */
package app.db;

import java.util.Comparator;

public class ColumnComparator implements Comparator<String[]> {

  int columnIndex = 0;

  public ColumnComparator(int columnIndex) {
    this.columnIndex = columnIndex;
  }

  @Override
  public int compare(String[] strings, String[] strings1) {
    return strings[columnIndex].compareTo(strings1[columnIndex]);
  }
}
