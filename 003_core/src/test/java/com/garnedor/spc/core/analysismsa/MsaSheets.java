package com.garnedor.spc.core.analysismsa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Builds the workbooks that the MSA job tests upload. */
public final class MsaSheets {

  private MsaSheets() {
  }

  /**
   * The first sheet of base (a downloaded template, or a new workbook when null) with rows written
   * from row index from on. Each row is "a|b|c"; numbers become numeric cells, empty parts no cell.
   */
  public static byte[] sheet(byte[] base, int from, String... rows) throws Exception {
    try (Workbook wb = base == null ? new XSSFWorkbook() : WorkbookFactory.create(new ByteArrayInputStream(base));
        ByteArrayOutputStream out = new ByteArrayOutputStream()) {
      Sheet sheet = base == null ? wb.createSheet() : wb.getSheetAt(0);
      for (int r = 0; r < rows.length; r++) {
        Row row = sheet.getRow(from + r) == null ? sheet.createRow(from + r) : sheet.getRow(from + r);
        String[] cells = rows[r].split("\\|", -1);
        for (int c = 0; c < cells.length; c++) {
          if (cells[c].matches("-?[0-9]+(\\.[0-9]+)?")) {
            row.createCell(c).setCellValue(Double.parseDouble(cells[c]));
          } else if (!cells[c].isEmpty()) {
            row.createCell(c).setCellValue(cells[c]);
          }
        }
      }
      wb.write(out);
      return out.toByteArray();
    }
  }
}
