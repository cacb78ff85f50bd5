/*
 * Turns an uploaded .xls or .xlsx file into a list of ControlProjectImportDto objects.
 * getExcelInfo checks the file name's extension, picks the 2003 or 2007 reader and passes the
 * upload stream to createExcel. createExcel opens the workbook, hands it to readExcelValue and
 * closes it. readExcelValue walks the data rows and maps columns 0 to 12 by position onto the
 * DTO's fields. When called through getExcelInfo, a bad name or any exception gives null rather
 * than a thrown error, so callers must tell null apart from an empty list, which means there were
 * no data rows.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.util;

import com.garnedor.hussar.core.util.ToolUtil;
import com.garnedor.hussar.platform.core.utils.StringUtil;
import com.garnedor.spc.core.baseManage.controlProjectManage.dto.ControlProjectImportDto;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

/**
 * Reads the first sheet of an uploaded .xls or .xlsx file into one ControlProjectImportDto per
 * data row. The error message is static, so each read overwrites what the last read left.
 */
public class ReadControlProjectExcelUtil {


    //错误信息接收器
    private static String errorMsg;

    /**
     * Entry point for an upload: the original file name alone decides validity and format, and the
     * file's contents are never checked against it.
     */
    public static List<ControlProjectImportDto> getExcelInfo(MultipartFile mFile) {
        //获取文件名
        String fileName = mFile.getOriginalFilename();
        try {
            //验证文件名是否合格
            if (!validateExcel(fileName)) {
                // A rejected name returns null straight away; validateExcel has already written
                // the reason into errorMsg.
                return null;
            }
            // Once validateExcel has passed, the name ends in either .xls or .xlsx, so "not 2007"
            // can only mean .xls.
            boolean isExcel2003 = true;
            //根据文件名判断文件是2003版本还是2007版本
            if (isExcel2007(fileName)) {
                isExcel2003 = false;
            }
            // Try-with-resources closes the upload stream after createExcel has built and read the
            // whole workbook.
            try (InputStream is = mFile.getInputStream()) {
                return createExcel(is, isExcel2003);
            }
        } catch (Exception e) {
            // This also catches runtime errors that createExcel lets through, such as a
            // NumberFormatException from a non-integer subgroup size, so one bad cell makes the
            // whole import return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据excel里面的内容读取信息
     *
     * @param is          输入流
     * @param isExcel2003 excel是2003还是2007版本
     * @return 读取失败时返回null
     */
    public static List<ControlProjectImportDto> createExcel(InputStream is, boolean isExcel2003) {
        // Declared outside the try so that the finally block can close whatever workbook was
        // opened.
        Workbook wb = null;
        try {
            if (isExcel2003) {
                //2003
                wb = new HSSFWorkbook(is);
            } else {
                //2007
                wb = new XSSFWorkbook(is);
            }
            // The list is fully built before this returns, so closing the workbook in finally does
            // not touch the returned DTOs.
            return readExcelValue(wb);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (wb != null) {
                try {
                    wb.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 读取Excel第一个sheet的内容，从第三行开始每行转换为一个导入对象
     *
     * @param wb excel的版本对象
     */
    private static List<ControlProjectImportDto> readExcelValue( Workbook wb ) {
        //得到第一个sheet
        Sheet sheet = wb.getSheetAt(0);

        //得到Excel的行数
        int totalRows = sheet.getPhysicalNumberOfRows();
        // If the sheet has only one physical row, this stays 0, and any row at index 2 or later
        // still yields a DTO with no fields set.
        int totalCells = 0;

        //得到Excel的列数
        if (totalRows > 1 && sheet.getRow(0) != null) {
            // The column count comes from header row 0, and data cells past it are never read. If
            // row 0 is absent, totalCells stays 0.
            totalCells = sheet.getRow(0).getPhysicalNumberOfCells();
        }

        List<ControlProjectImportDto> controlProjectList = new ArrayList();


        ControlProjectImportDto controlProject ;
        Cell cell;
        //循环Excel的行
        for ( int r = 2; r <= sheet.getLastRowNum(); r++ ) {
            // Rows 0 and 1 are headings, so data starts at index 2. The bound is the last row
            // index. With rows 0, 1, 2 and 5 present, row 5 is read.
            Row row = sheet.getRow(r);
            // Rows that were never created in the sheet come back null from getRow and are
            // skipped.
            if (row == null) {
                continue;
            }
            Cell nameCell = row.getCell(0);
            if (row == null || nameCell == null || (CellType.STRING.equals(nameCell.getCellType()) && "".equals(nameCell.getStringCellValue()))) {
                continue;
            }
            controlProject = new ControlProjectImportDto();

            //循环Excel的列
            for ( int c = 0; c < totalCells; c++ ) {
                cell = row.getCell(c);
                // A cell that fails this check leaves its DTO field at its default, so sparse rows
                // give partly filled DTOs.
                if ( !ToolUtil.isNotEmpty(cell)) {
                    continue;
                }
                switch ( c ){
                    case 0:
                        // getStringCellValue fails on a numeric cell, so the cell is switched to
                        // STRING first; this changes the cell inside the workbook. Only NUMERIC is
                        // converted, and other types are read as they are.
                        if ( cell.getCellTypeEnum() == CellType.NUMERIC ) {
                            cell.setCellType(CellType.STRING);
                        }
                        // The regex removes every whitespace character, including inner spaces, so
                        // "Line A 1" becomes "LineA1".
                        controlProject.setControlProjectName(cell.getStringCellValue().replaceAll("\\s*|\r|\n",""));
                        break;
                    case 1:
                        if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                            cell.setCellType(CellType.STRING);
                        }
                        // Columns 1 to 3 use trim plus line-break removal instead, so inner spaces
                        // survive: " X  Y " becomes "X  Y".
                        controlProject.setDataTypeName(cell.getStringCellValue().trim().replaceAll("\r|\n", ""));
                        break;
                    case 2:
                        if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                            cell.setCellType(CellType.STRING);
                        }
                        controlProject.setFeatureTypeName(cell.getStringCellValue().trim().replaceAll("\r|\n", ""));
                        break;
                    case 3:
                        if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                            cell.setCellType(CellType.STRING);
                        }
                        controlProject.setChartTypeName(cell.getStringCellValue().trim().replaceAll("\r|\n", ""));
                        break;
                    case 4:
                        if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                            cell.setCellType(CellType.STRING);
                        }
                        // The three limit columns (4 to 6) are kept as strings with all whitespace
                        // removed; they are not parsed as numbers here.
                        controlProject.setUsl(cell.getStringCellValue().replaceAll("\\s*|\r|\n",""));
                        break;
                    case 5:
                        if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                            cell.setCellType(CellType.STRING);
                        }
                        controlProject.setSl(cell.getStringCellValue().replaceAll("\\s*|\r|\n",""));
                        break;
                    case 6:
                        if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                            cell.setCellType(CellType.STRING);
                        }
                        controlProject.setLsl(cell.getStringCellValue().replaceAll("\\s*|\r|\n",""));
                        break;
                    case 7:
                        if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                            cell.setCellType(CellType.STRING);
                        }
                        // Whitespace is stripped before parsing, so " 1 2 " becomes "12" and
                        // parses to 12.
                        String subgroupSizeText = cell.getStringCellValue().replaceAll("\\s*|\r|\n","");
                        Integer subgroupSize = null;
                        // Blank text leaves the subgroup size null. Text that is not an integer,
                        // such as "abc", makes Integer.valueOf throw, which ends the whole read.
                        if(StringUtil.isNotBlank(subgroupSizeText)){
                            subgroupSize =  Integer.valueOf(subgroupSizeText);
                        }
                        controlProject.setSubgroupSize(subgroupSize);
                        break;
                    case 8:
                        if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                            cell.setCellType(CellType.STRING);
                        }
                        // Columns 8 to 12 fill five type levels, each with all whitespace removed.
                        controlProject.setOneLevelType(cell.getStringCellValue().replaceAll("\\s*|\r|\n",""));
                        break;
                    case 9:
                        if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                            cell.setCellType(CellType.STRING);
                        }
                        controlProject.setTwoLevelType(cell.getStringCellValue().replaceAll("\\s*|\r|\n",""));
                        break;
                    case 10:
                        if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                            cell.setCellType(CellType.STRING);
                        }
                        controlProject.setThreeLevelType(cell.getStringCellValue().replaceAll("\\s*|\r|\n",""));
                        break;
                    case 11:
                        if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                            cell.setCellType(CellType.STRING);
                        }
                        controlProject.setFourLevelType(cell.getStringCellValue().replaceAll("\\s*|\r|\n",""));
                        break;
                    case 12:
                        if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                            cell.setCellType(CellType.STRING);
                        }
                        controlProject.setFiveLevelType(cell.getStringCellValue().replaceAll("\\s*|\r|\n",""));
                        // There are no cases past 12, so extra columns are ignored even when the
                        // header row is wider.
                        break;
                }
            }
            //添加到list
            controlProjectList.add(controlProject);
        }
        // An empty list means no usable rows from index 2 onward; it is never null on this path.
        return controlProjectList;
    }


    /**
     * 验证EXCEL文件
     */
    public static boolean validateExcel(String filePath) {
        // The null check must come first, because the regex helpers call matches on the name.
        // errorMsg is written only here, and a later successful validation leaves it unchanged.
        if (filePath == null || !(isExcel2003(filePath) || isExcel2007(filePath))) {
            errorMsg = "文件名不是excel格式";
            return false;
        }
        return true;
    }


    // @描述：是否是2003的excel，返回true是2003
    public static boolean isExcel2003(String filePath) {
        // Requires at least one character before the dot and matches the extension in any case:
        // "a.XLS" matches, while ".xls" and "a.xls.bak" do not.
        return filePath.matches("^.+\\.(?i)(xls)$");
    }

    //@描述：是否是2007的excel，返回true是2007
    public static boolean isExcel2007(String filePath) {
        // The $ anchor keeps this from matching .xls names and the .xls check from matching
        // "b.xlsx"; "b.Xlsx" matches.
        return filePath.matches("^.+\\.(?i)(xlsx)$");
    }

}
