/*
 * Repairs and orders the tree records kept in rs_unmk and rs_unmkg. doQuartzTimeJob (all rows, or
 * those under an id prefix) and doQuartzJob (one id) find rows that have no row in RS_B01, RS_K01
 * or RS_G01 whose SID equals their id, and insert one through save. For the last two tables they
 * fill NID and MID from getNearOrganAndDepartment, which treats shorter prefixes of an id as its
 * ancestors. doQuartzTimeSysUmpOrderJob renumbers sysumporder by walking the tree from sid -1 via
 * recUNMOrder inside one DBDataUtil transaction.
 */
package com.galdario.quartz;

import com.galdario.dbutil.UUID;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.lantaria.templateapi.DBDataUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/*
  定时调度JOB QuartzUnmkgJob
 */
public class QuartzUnmkgJob
{
	public static final String UNUM="UNUM";
	public static final String UK="UK";
	public static final String UG="UG";
	
	/**
	 * Single-id lookups for doQuartzJob; the left join yields a null SID when the id has no
	 * companion row.
	 */
	private static String UNUMSQL="select t1.id,t2.sid from rs_unmk t1 left join rs_b01 t2 on t1.id=t2.sid where t1.id=?";
	private static String UKSQL="select t1.id,t2.sid from rs_unmk t1 left join rs_k01 t2 on t1.id=t2.sid where t1.id=?";
	private static String UGSQL="select t1.id,t2.sid from rs_unmkg t1 left join rs_g01 t2 on t1.id=t2.sid where t1.id=?";
	
	/**
	 * Templates for doQuartzTimeJob, which appends its own WHERE clause.
	 */
	private static String TUNUMSQL="select t1.id,t2.sid from rs_unmk t1 left join rs_b01 t2 on t1.id=t2.sid ";
	private static String TUKSQL="select t1.id,t2.sid from rs_unmk t1 left join rs_k01 t2 on t1.id=t2.sid ";
	private static String TUGSQL="select t1.id,t2.sid from rs_unmkg t1 left join rs_g01 t2 on t1.id=t2.sid ";
	
	public static void doQuartzTimeSysUmpOrderJob()
	{
		DBDataUtil dbDataUtil=new DBDataUtil();
		dbDataUtil.setAutoPrimaryKey(false);
		dbDataUtil.openTransaction();
		
		recUNMOrder(dbDataUtil,1,"-1");
		
		dbDataUtil.commitTransaction();	
	}
	
	/**
	 * Numbers the tree in preorder. Each child of sid (rows with state 1 and type UN or UM, taken
	 * by uorder then id) gets startnum, its subtree gets the following numbers, and the next free
	 * number is returned. Example: under -1, A with child A1, then B gives A=1, A1=2, B=3 and a
	 * result of 4. If an update reports false, the remaining siblings are left unnumbered and the
	 * caller continues from the returned number.
	 */
	private static int recUNMOrder(DBDataUtil dbDataUtil,int startnum,String sid)
	{
		BaseBO bo=new BaseBO();
		Collection co=bo.output(UMORDERSQL,new String[]
		{
			sid,"1","UN","UM"
		});
		if (co!=null&&!co.isEmpty())
		{
			String id=null;
			DBRow dbRow=null;
			for (Iterator iter=co.iterator();iter.hasNext();)
			{
				dbRow=(DBRow)iter.next();
    			id=(String)dbRow.getValue("ID");
    			
    			if(!dbDataUtil.buildDBOperateSQL(UMORDERUPDATESQL,new Object[]{startnum,id}))
    			{
    				return startnum;
    			}
    			startnum++;
    			startnum=recUNMOrder(dbDataUtil,startnum,id);
			}
		}
		return startnum;
	}
	
	private static String UMORDERSQL="select t.id from rs_unmk t " +
		"where t.sid=? and t.state=? and t.type in (?,?) order by t.uorder asc,t.id asc";
	
	private static String UMORDERUPDATESQL="update rs_unmk t set t.sysumporder=? where t.id=?";
	
	public static void doQuartzTimeJob(String jobCode,String id)
	{
		Collection co=null;
		String savetable=null;
		String tsql=null;
		BaseBO bo=new BaseBO();
		
		if (UNUM.equals(jobCode))
		{
			savetable="RS_B01";
			
			String opseparator=null;
			String tid=id;
			// For UNUM, "0" gives the condition t1.id != '0', matching every other row, while
			// another id becomes a LIKE prefix, so 0012 matches 0012%. UK and UG below drop the id
			// condition entirely for "0".
			if (id != null&&!"0".equals(id))
			{
				opseparator=" like ";
				tid=tid+"%";
			}
			else
			{
				opseparator=" != ";
			}
			tsql=TUNUMSQL+" where t1.id "+opseparator+" ? and t1.type in (?,?) and t2.sid is null";
			
			co=bo.output(tsql,new String[]
			{
				tid,"UN","UM"
			});
		}
		else if (UK.equals(jobCode))
		{
			savetable="RS_K01";
			
			String opseparator=null;
			String[] params=null;
			if (id != null&&!"0".equals(id))
			{
				opseparator=" t1.id like ? and ";
				params=new String[]
				{
					id+"%","@K"
				};
			}
			else
			{
				opseparator="";
				params=new String[]
				{
					"@K"
				};
			}
			tsql=TUKSQL+" where "+opseparator+" t1.type = ? and t2.sid is null";
			
			co=bo.output(tsql,params);
		}
		else if (UG.equals(jobCode))
		{
			savetable="RS_G01";
			
			String opseparator=null;
			String[] params=null;
			if (id != null&&!"0".equals(id))
			{
				opseparator=" t1.id like ? and ";
				params=new String[]
				{
					id+"%","MG"
				};
			}
			else
			{
				opseparator="";
				params=new String[]
				{
					"MG"
				};
			}
			tsql=TUGSQL+" where "+opseparator+" t1.type = ? and t2.sid is null";
			
			co=bo.output(tsql,params);
		}
		else
		{
			co=null;
		}
		if (co!=null&&!co.isEmpty())
		{
			DBRow dbRow=null;
			Object sidObj=null;
			String newid=null;
			for (Iterator iter=co.iterator();iter.hasNext();)
			{
				dbRow=(DBRow)iter.next();
				newid=(String)dbRow.getValue("ID");
				sidObj=dbRow.getValue("SID");
				// Each missing companion gets a fresh UUID as ID and the unmk id as SID. For
				// RS_K01 and RS_G01 the row is saved only when an ancestor of type UN is found,
				// and MID falls back to "" when no UM ancestor exists.
				if (sidObj==null||"".equals(((String)sidObj).trim()))
				{
					boolean flag=true;
					DBRow newDbRow=new DBRow();
					newDbRow.add(new DataField("","ID","string",false,true,UUID.randomUUID().toString()));
					newDbRow.add(new DataField("","SID","string",false,false,newid));
					if (!"RS_B01".equals(savetable))
					{
						String[] unaum=getNearOrganAndDepartment(newid);
						if (unaum!=null&&unaum[0]!=null)
						{
							newDbRow.add(new DataField("","NID","string",false,false,unaum[0].toString()));
							newDbRow.add(new DataField("","MID","string",false,false,unaum[1]!=null?unaum[1].toString():""));
						}
						else
						{
							flag=false;
						}
					}
					
					if (flag)
					{
						save(savetable,newDbRow);
					}
				}
			}
		}
	}

	public static void doQuartzJob(String jobCode,String id)
	{
		Collection co=null;
		String savetable=null;
		BaseBO bo=new BaseBO();
		if (UNUM.equals(jobCode))
		{
			savetable="RS_B01";
			co=bo.output(UNUMSQL,new String[]
			{
				id
			});
		}
		else if (UK.equals(jobCode))
		{
			savetable="RS_K01";
			co=bo.output(UKSQL,new String[]
			{
				id
			});
		}
		else if (UG.equals(jobCode))
		{
			savetable="RS_G01";
			co=bo.output(UGSQL,new String[]
			{
				id
			});
		}
		else
		{
			co=null;
		}
		// Only a single result row is handled: an id with two or more companion rows gives several
		// joined rows and is left alone, and an unknown id gives none.
		if (co!=null&&!co.isEmpty()&&co.size()==1)
		{
			Iterator iter=co.iterator();
			DBRow dbRow=(DBRow)iter.next();
			Object sidObj=dbRow.getValue("SID");
			if (sidObj==null||"".equals(((String)sidObj).trim()))
			{
				boolean flag=true;
				DBRow newDbRow=new DBRow();
				newDbRow.add(new DataField("","ID","string",false,true,UUID.randomUUID().toString()));
				newDbRow.add(new DataField("","SID","string",false,false,id));
				if (!"RS_B01".equals(savetable))
				{
					String[] unaum=getNearOrganAndDepartment(id);
					if (unaum!=null&&unaum[0]!=null)
					{
						newDbRow.add(new DataField("","NID","string",false,false,unaum[0].toString()));
						newDbRow.add(new DataField("","MID","string",false,false,unaum[1]!=null?unaum[1].toString():""));
					}
					else
					{
						flag=false;
					}
				}
				if (flag)
				{
					save(savetable,newDbRow);
				}
			}
		}
	}

	/**
	 * Each call saves one row on its own; the boolean from the database save is returned, but both
	 * callers ignore it.
	 */
	private static boolean save(String savetable,DBRow newDbRow)
	{
		TableData tabledata=new TableData(savetable);
		tabledata.addRow(newDbRow);
		BaseBO bo=new BaseBO();
		return bo.getDatabase().save(tabledata);
	}

	private static String[] getNearOrganAndDepartment(String id)
	{
		Connection con=null;
		PreparedStatement st=null;
		ResultSet rs=null;
		String[] strs=null;

		StringBuffer buffer=new StringBuffer();
		if (id==null)
		{
			return null;
		}
		String tid=id;
		List pids=new ArrayList();

		// Example: a 10-character id yields prefixes of 7 and 5 characters, and a 7-character id
		// yields only 4. Ids of 6 characters or fewer yield none, and null is returned.
		int weishu=3;
		// collect ancestor ids: drop 3 chars first, then 2 per level, down to 6 chars
		while (tid.length()>6)
		{
			tid=tid.substring(0,tid.length()-weishu);
			pids.add(tid);
			weishu=2;
		}

		if (pids.isEmpty())
		{
			return null;
		}
		for(int i=0;i<pids.size();i++)
		{
			buffer.append("?,");
		}
		buffer.deleteCharAt(buffer.length()-1);
		try
		{
			con=new BaseBO().getDatabase().getConnection();
			// Ancestors are prefixes of one another, so max(t.id) per type picks the longest one,
			// the nearest ancestor of that type.
			String sql=new StringBuilder("SELECT max(t.id),t.type from RS_UNMK t where t.id in ( ").append(
					buffer.toString()).append(" ) group by t.type ").toString();
			st=con.prepareStatement(sql);
			for (int i=0;i<pids.size();i++)
			{
				st.setString(i+1,pids.get(i).toString());
			}
			rs=st.executeQuery();
			while (rs.next())
			{
				// strs[0] holds the UN ancestor and strs[1] the UM one; other types are ignored,
				// and the result stays null when no ancestor exists in RS_UNMK.
				if (strs==null)
				{
					strs=new String[2];
				}
				if ("UN".equals(rs.getString(2)))
				{
					strs[0]=rs.getString(1);
				}
				else if ("UM".equals(rs.getString(2)))
				{
					strs[1]=rs.getString(1);
				}
			}
		}
		catch (SQLException e)
		{
			// An SQL error is printed, and whatever was read so far is returned.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (st!=null)
				{
					st.close();
				}
				if (rs!=null)
				{
					rs.close();
				}
				if (con!=null)
				{
					con.close();
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return strs;
	}

}
