/*
 * Fills a text template into a report string, with values supplied by a caller-given callback. The
 * constructor loads the template once, then PrepareMod splits it around "scan"/"endscan" markers
 * into head, a row template and tail. UpdateDataMod replaces each /name/ or /name,fmt/ placeholder
 * in every part. The head and tail use row -1 and the row template is repeated per row. The joined
 * result is read back through getTxtReport.
 */
package bst;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ModPrint {
	private String mTxtReport;
	private String mTxtTempl = "";
	/**
	 * Supplies placeholder text for a field name, a format string already prefixed with "%" (or ""
	 * when none), and a zero-based row number, or -1 for the head and tail.
	 */
	public interface ModPrintCallBack{
		String GetValue(String ChField,String FmtCh,int RowNum);
	}
    ModPrintCallBack pCallBack = null;
 	/**
 	 * Reads the whole file as UTF-8, sized by available(); a missing file or an IOException leaves
 	 * the template empty.
 	 */
 	public ModPrint(String modfile) {

 		try {
 			File mFile = new File(modfile);
 			if(mFile.exists()) {
 	 			InputStream is = new FileInputStream(mFile);
 				int size = is.available();
 				byte[] buffer = new byte[size];
 				is.read(buffer); 
 				is.close();
 				mTxtTempl = new String(buffer, "UTF-8");
 			}
 			else
 				mTxtTempl = "";
 		} catch (IOException e) { 
 			mTxtTempl = "";
 			e.printStackTrace();
 		}
	}
 	
 	/**
 	 * Returns false only when no newline follows "scan"; the report is then left unchanged.
 	 * Without both markers, the report is set to an empty string.
 	 */
 	public boolean PrepareMod(int rowcount ,ModPrintCallBack modPrintCallBack) {
 		boolean ret = false;
 		String sHead = "";
 		String sRows = "";
 		String sTail = "";
 		
 		pCallBack = modPrintCallBack;
 		int i = mTxtTempl.indexOf("scan");
 		int j = mTxtTempl.indexOf("endscan");
 		if(i >= 0 && j > 0)
 		{
 			int k = mTxtTempl.indexOf("\n" , i);
 			if(k == -1)
 				return ret;
 			
 			// The row template starts on the line after the one holding "scan", so the rest of
 			// that marker line is dropped.
 			String RowTmpl = mTxtTempl.substring(k+1,j);
 			sHead = mTxtTempl.substring(0,i);
 			
 			k = mTxtTempl.indexOf("\n" , j);
 			// The tail starts on the line after "endscan"; with no newline after it, the tail is
 			// empty.
 			sTail = (k == -1) ? "" : mTxtTempl.substring(k+1);
 			
 			sHead = UpdateDataMod(sHead, -1);
 			sTail = UpdateDataMod(sTail, -1);
 			
 			sRows = "";
 			for(int Index = 0; Index < rowcount; Index ++)
 			{
 				String s = UpdateDataMod(RowTmpl, Index);
 				sRows += s;
 			}
 		}
 		
 		setTxtReport(sHead + sRows + sTail);
 		return true;
 	}
 	/**
 	 * Text between placeholders is copied as is; an unmatched trailing "/" stays in the output
 	 * through the final substring.
 	 */
 	public String UpdateDataMod(String str, int Index) {
 		String strTxt = "";
  		int i=0;
  		int j=0;
  		int nStart = 0;
 		while(i >= 0 && j >= 0){
 			i = str.indexOf("/" , nStart);
 			j = str.indexOf("/",  i+1);
 			int k = str.indexOf("," , i+1);
 			if(j == -1 || i == -1) break;
 			strTxt += str.substring(nStart, i);
 			
 			// A comma inside the slashes splits the name from the format, e.g. "/price,5.2f/"
 			// gives "price" and "%5.2f".
 			if(k > i && k < j) {
 				String strvar = str.substring(i+1, k);
 				String strpara= "%" + str.substring(k+1, j);
 				String S = "";
 				if(pCallBack != null){
 					String tmp = pCallBack.GetValue(strvar, strpara, Index);
 					
 					String chinese = "[\u0391-\uFFE5]";
 					int C = 0;
 					int L =0;
 					L = tmp.length();
 					for(i = 0; i < L; i ++){
 						String temp = tmp.substring(i,i+1);
 						if(temp.matches(chinese))
 							C += 2;
 						else
 							C ++;
 						if(C > L) break; 						
 						S+=temp;
 					}
 				}
 				strTxt += S;
 			}
 			else {
 				String strvar = str.substring(i+1, j);
 				if(pCallBack != null)
 					strTxt += pCallBack.GetValue(strvar, "", Index);
 			}
 			nStart = j + 1;			
 		}
 		strTxt += str.substring(nStart);
 		return strTxt;	
 	}
	public String getTxtReport() {
		return mTxtReport;
	}
	
	public void setTxtReport(String mTxtReport) {
		this.mTxtReport = mTxtReport;
	}  

}
