package com.garnedor.spc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

/**
 * The whole program (real beans, MariaDB, the MongoDB stand-in) behind MockMvc; the job tests
 * call its routes as the front end does and read the ApiResponse bodies.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class SpcTestBase {

  @Autowired
  protected MockMvc mvc;

  /** POSTs a JSON body (an object or a JSON string) and answers the parsed response body. */
  protected JSONObject postJson(String url, Object body) throws Exception {
    String json = body instanceof String ? (String) body : JSON.toJSONString(body);
    return call(post(url).contentType(MediaType.APPLICATION_JSON).content(json));
  }

  /** GETs with query parameters given as name, value pairs. */
  protected JSONObject getParams(String url, String... params) throws Exception {
    MockHttpServletRequestBuilder request = get(url);
    for (int i = 0; i + 1 < params.length; i += 2) {
      request.param(params[i], params[i + 1]);
    }
    return call(request);
  }

  /** POSTs form parameters given as name, value pairs. */
  protected JSONObject postParams(String url, String... params) throws Exception {
    MockHttpServletRequestBuilder request = post(url);
    for (int i = 0; i + 1 < params.length; i += 2) {
      request.param(params[i], params[i + 1]);
    }
    return call(request);
  }

  /** Uploads a file under the part name "file", with further form parameters as pairs. */
  protected JSONObject upload(String url, byte[] content, String... params) throws Exception {
    MockMultipartHttpServletRequestBuilder request = multipart(url);
    request.file(new MockMultipartFile("file", "data.xlsx",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", content));
    for (int i = 0; i + 1 < params.length; i += 2) {
      request.param(params[i], params[i + 1]);
    }
    return call(request);
  }

  /** Performs a request and answers its body, parsed. */
  protected JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
    String body = mvc.perform(request).andReturn().getResponse().getContentAsString(
        java.nio.charset.StandardCharsets.UTF_8);
    return JSON.parseObject(body);
  }

  /** Downloads a file (an import template) and answers its bytes. */
  protected byte[] download(String url) throws Exception {
    return mvc.perform(get(url)).andReturn().getResponse().getContentAsByteArray();
  }

  /**
   * The first sheet of base (a downloaded template, or a new workbook when null) with rows written
   * from row startRow and column startColumn on: numbers as numeric cells, other values as text,
   * null leaves the cell as it is.
   */
  public static byte[] fill(byte[] base, int startRow, int startColumn, Object[]... rows) throws Exception {
    try (Workbook wb = base == null ? new XSSFWorkbook() : WorkbookFactory.create(new ByteArrayInputStream(base));
        ByteArrayOutputStream out = new ByteArrayOutputStream()) {
      Sheet sheet = base == null ? wb.createSheet() : wb.getSheetAt(0);
      for (int r = 0; r < rows.length; r++) {
        Row row = sheet.getRow(startRow + r) == null ? sheet.createRow(startRow + r) : sheet.getRow(startRow + r);
        for (int c = 0; c < rows[r].length; c++) {
          if (rows[r][c] instanceof Number) {
            row.createCell(startColumn + c).setCellValue(((Number) rows[r][c]).doubleValue());
          } else if (rows[r][c] != null) {
            row.createCell(startColumn + c).setCellValue(rows[r][c].toString());
          }
        }
      }
      wb.write(out);
      return out.toByteArray();
    }
  }

  /** As above from column A, each row given as "a|b|c": numeric parts become numbers, empty parts no cell. */
  public static byte[] fill(byte[] base, int startRow, String... rows) throws Exception {
    Object[][] cells = new Object[rows.length][];
    for (int r = 0; r < rows.length; r++) {
      cells[r] = Arrays.stream(rows[r].split("\\|", -1)).map(cell -> cell.matches("-?[0-9]+(\\.[0-9]+)?")
          ? (Object) Double.valueOf(cell) : cell.isEmpty() ? null : cell).toArray();
    }
    return fill(base, startRow, 0, cells);
  }

  /** A name no other test run has used, so tests on the shared database don't meet each other. */
  protected static String unique(String prefix) {
    return prefix + System.nanoTime();
  }
}
