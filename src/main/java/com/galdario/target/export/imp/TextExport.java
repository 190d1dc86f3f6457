/*
 * ExportHead wraps the stream in a GBK PrintWriter and writes the header line. ContinueExport
 * writes one line per record of each batch and flushes. EndExport only clears the column index,
 * leaving the writer open. println adds the platform line separator after the trailing "\r\n", so
 * every header or batch ends with an extra line break. Header and rows show a field only when
 * index_h contains it, and rows also leave out ROWNUM_.
 */
package com.galdario.target.export.imp;

import com.galdario.target.export.ExportAbstract;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/*
 * Writes query results as GBK text: fields separated by '\t', records by "\r\n".
 */

public class TextExport extends ExportAbstract{
	/**
	 * Created in ExportHead, so ExportHead must run before ContinueExport.
	 */
	PrintWriter pout;
	
	public void ExportHead(OutputStream _out,Collection co) throws Exception	{
			pout = new PrintWriter(new OutputStreamWriter(_out, "GBK"));
            StringBuffer sb = new StringBuffer();
            sb.append(toHeadString(bdata));
            sb.append("\r\n");
            pout.println(sb.toString());
            pout.flush();
			
	   
	}
    public void ContinueExport(Collection co)throws Exception{
        	Iterator it = co.iterator();
                StringBuffer sb = new StringBuffer();
        	while(it.hasNext()){
        			DBRow row = (DBRow)it.next();
                    sb.append(toTextString(bdata,row));
                    sb.append("\r\n");
        	}
            pout.println(sb.toString());
            pout.flush();
    }
	
	/**
	 * With bdata set, captions come from loadHeadValue; otherwise the field codes are used.
	 */
	public String toHeadString(boolean bdata){
		DataField field = null;
		StringBuffer sb = new StringBuffer();
		int k=0;
		for(int i=0;i<rSearchfields.size();i++){
			String obj =  (String)rSearchfields.get(i);
			if(!index_h.containsKey(obj))
				k++;
			else{
				String head = "";
				if(!bdata)
					head=obj;
				else
				{
					head = loadHeadValue(obj);
				}
				// A tab goes before every shown field except the first. With [A, B, C] and A
				// missing from index_h, B has i = 1, k = 1 and gets no tab, while C has i = 2, k =
				// 1 and gets one.
				if(i>k)
					sb.append("\t");
				sb.append(head);
			}
		}
		return sb.toString();
		
	}
	
    /**
     * java.sql.Date uses sdateFormat and Timestamp uses stimeFormat. Other values are cast to
     * String: a null becomes "" when bdata is off, and is passed to loadDicValue when bdata is on.
     */
    public String toTextString(boolean bdata,DBRow row){
        DataField field = null;
        StringBuffer sb = new StringBuffer();
        int k=0;
        for(int i=0;i<row.size();i++){
            Object obj = row.get(i);
            DataField outField = (DataField)obj;
            if (outField.getFieldID().equals("ROWNUM_") || !index_h.containsKey(outField.getFieldID())){
                    k++;
                    continue;
            }
            // i > k is true once a column has already been written, as in the header.
            if(i>k)
                sb.append("\t");
            Object value = outField.getValue();
            String _v;
            if (value != null && value instanceof Timestamp) {
                _v = stimeFormat.format(new Date(((Timestamp)value).getTime()));
			}else if(value != null && value instanceof java.sql.Date)
			{
				_v = sdateFormat.format(value);
			}
            else if(!bdata){
        		_v = (value==null?"":(String)value);
            }
        	else
        	{
        		_v = loadDicValue((String)value, outField.getFieldID());
        	}
            sb.append(_v);
        }
        return sb.toString();
    }
	


	public void EndExport() throws Exception {
    		if(index_h!=null)
    			index_h.clear();
	}


}
