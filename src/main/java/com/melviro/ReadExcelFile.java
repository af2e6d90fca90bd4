/*
 * Reads the first sheet of an .xls workbook with Apache POI into a Vector of row Vectors of cells,
 * and separately writes chosen columns of such rows into a database table in one transaction.
 * insertDataIntoDB expects the nested structure ReadCSV builds: element 0 is treated as a header,
 * and later rows need more than 21 cells. It first resolves the patient's docId through a JNDI
 * DataSource, then inserts one record per qualifying row. All rows are committed together, or a
 * failure rolls back and is rethrown.
 */
package com.melviro;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ReadExcelFile {

	public static void main(String[] args) {
		String fileName="Raw_Data_Export.xls";
		// Only the read step runs here; the returned rows are not passed on.
		ReadCSV(fileName);
		Date cur=new Date();
		System.out.println(cur);
	}
	
	
	public static Vector ReadCSV(String fileName){
		
		// Created before the try so that after a read failure the caller gets the rows gathered so
		// far, possibly none, instead of null.
		Vector cellVectorHolder = new Vector();
        System.out.println("inside ReadCSV");
        try {
            FileInputStream myInput = new FileInputStream(fileName);
            POIFSFileSystem myFileSystem = new POIFSFileSystem(myInput);
            HSSFWorkbook myWorkBook = new HSSFWorkbook(myFileSystem);
            // Only the first sheet is read; any other sheets are ignored.
            HSSFSheet mySheet = myWorkBook.getSheetAt(0);
            Iterator rowIter = mySheet.rowIterator();
            while (rowIter.hasNext()) {
                
                HSSFRow myRow = (HSSFRow) rowIter.next();
                // The cell iterator yields only cells that exist in the file, so a missing blank
                // cell shifts later cells to lower indexes in this row's Vector.
                Iterator cellIter = myRow.cellIterator();
                Vector cellStoreVector = new Vector();
                while (cellIter.hasNext()) {
                    HSSFCell myCell = (HSSFCell) cellIter.next();
                    cellStoreVector.addElement(myCell);
                }
                cellVectorHolder.addElement(cellStoreVector);
            }
            return cellVectorHolder;
        }
        
        
        
        catch (Exception e) {
            e.printStackTrace();
        }
		return cellVectorHolder;
	}
	
	
	public static void insertDataIntoDB(Vector dataHolder,String patientId){
		
		// The trailing 000 is literal text, so fractional seconds always read as .000 whatever the
		// source value.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000");
    	String totEnerExp=null,numSteps=null,lyingDownTime=null,sleepTime=null,physActivityDur=null,modActivityDur=null,sedActivityDur=null,vigActivityDur=null,veryVigActivityDur=null,dateOfData=null;
    	Connection conn = null;
    	PreparedStatement pstmt = null;
        ResultSet rs = null;
        System.out.println("file data======================");
        System.out.println(patientId);
        
        String query=null;
        try{
           	
        	InitialContext ctx = new InitialContext();
            DataSource pool = (DataSource) ctx.lookup("java:comp/env/jdbc/TestDB");
            
          // Turning a null lookup into an SQLException sends it through the same
          // rollback-and-rethrow path as other failures.
          if (pool == null) {
        	        throw new SQLException("Unknown DataSource 'jdbc/TestDB'");
        	}
          else{
            	conn = pool.getConnection();
            	// Auto-commit is off so every insert below belongs to one transaction that is
            	// either committed at the end or rolled back in the catch.
            	conn.setAutoCommit(false);
            	query = "Select docId from userInfo where user_Id = ? ";
            	pstmt = conn.prepareStatement(query);
            	pstmt.setString(1, patientId);
            	rs = pstmt.executeQuery();
            	// An unknown patient aborts before any row is inserted.
            	if (!rs.next()) {
            		throw new SQLException("Unknown patient '" + patientId + "'");
            	}
            	String doc_Id = rs.getString("docId");
            	System.out.println(doc_Id);
            	// Closed here because pstmt is reassigned next, and the finally block closes only
            	// the last statement held in it.
            	rs.close();
            	pstmt.close();
            	
            	query = "insert into dataInfo (totEnerExp, numSteps, lyingDownTime, sleepTime, physActivityDur, sedenTary, modActivity, vigrousActivity, veryVigActivity, dataOfData, userId, docId) values(? ,? ,?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            	pstmt = conn.prepareStatement(query);
            	for(int i = 0;i<dataHolder.size();i++){
            		
            		Vector cellStoreVector=(Vector)dataHolder.elementAt(i);
            		// skip the header row and rows with too few cells
            		if(i >0 && cellStoreVector.size()>21){
            			
            			// columns are read by fixed position in the export sheet
            			HSSFCell myCell = (HSSFCell) cellStoreVector.elementAt(0);
            			// Column 0 must yield a date; anything that throws here aborts and rolls
            			// back the whole upload, not just this row.
            			dateOfData = df.format(myCell.getDateCellValue());
            			myCell = (HSSFCell) cellStoreVector.elementAt(17);
            			// toString gives the cell's text, so a numeric cell holding 1234 is stored
            			// as the text 1234.0.
            			totEnerExp = myCell.toString();
            			myCell = (HSSFCell) cellStoreVector.elementAt(10);
            			numSteps = myCell.toString();
            			myCell = (HSSFCell) cellStoreVector.elementAt(14);
            			lyingDownTime = myCell.toString();
            			myCell = (HSSFCell) cellStoreVector.elementAt(15);
            			sleepTime = myCell.toString();
            			myCell = (HSSFCell) cellStoreVector.elementAt(16);
            			physActivityDur = myCell.toString();
            			myCell = (HSSFCell) cellStoreVector.elementAt(19);
            			modActivityDur = myCell.toString();
            			myCell = (HSSFCell) cellStoreVector.elementAt(20);
            			vigActivityDur = myCell.toString();
            			myCell = (HSSFCell) cellStoreVector.elementAt(21);
            			veryVigActivityDur = myCell.toString();
            			myCell = (HSSFCell) cellStoreVector.elementAt(18);
            			sedActivityDur = myCell.toString();
            			
            			// Parameters follow the SQL column list, not the read order: sedentary
            			// time from sheet column 18 goes to parameter 6, between physical activity
            			// and moderate activity.
            			pstmt.setString(1, totEnerExp);
                    	pstmt.setString(2, numSteps);
                    	pstmt.setString(3, lyingDownTime);
                    	pstmt.setString(4, sleepTime);
                    	pstmt.setString(5, physActivityDur);
                    	pstmt.setString(6, sedActivityDur);
                    	pstmt.setString(7, modActivityDur);
                    	pstmt.setString(8, vigActivityDur);
                    	pstmt.setString(9, veryVigActivityDur);
                    	pstmt.setString(10, dateOfData);
                    	pstmt.setString(11, patientId);
                    	pstmt.setString(12, doc_Id);
                    	
                    	// One insert per qualifying row; the header row and rows with 21 or fewer
                    	// cells produce none.
                    	pstmt.executeUpdate();	
            			
            		}
            		
            		
            	}
            	
            	// Reached only if every insert succeeded, so a partial upload is never committed.
            	conn.commit();
            	System.out.println("Data is successfully uploaded");
            	
            	
        }
        }
        catch(Exception e){
        	// conn is still null when the failure came before a connection was obtained, so there
        	// is nothing to roll back.
        	if(conn != null){
        		try{
        			conn.rollback();
        		}catch(SQLException e2){
        			e2.printStackTrace();
        		}
        	}
        	// A failed rollback is only printed; the original failure is still rethrown,
        	// unchecked.
        	throw new RuntimeException("Data upload failed", e);
        }finally{
        	if(pstmt != null){
            	try{
            		pstmt.close();
            	}catch(SQLException e){
            		e.printStackTrace();
            	}
            }
        	if(conn != null){
        		try{
        			conn.close();
        		}catch(SQLException e){
        			e.printStackTrace();
        		}
        	}
        } 
	}
}
