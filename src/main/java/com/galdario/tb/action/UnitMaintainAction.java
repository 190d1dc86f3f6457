/*
 * Moves a node of a configurable tree table to a new parent and position, using request parameters
 * that name the table, key, parent and order columns. MoveNodeService checks those names with
 * isSafeName. When an order column is given, it calls resetOrder to renumber the target parent's
 * active rows from 1 and reads the node's current order. It then builds three updates: one closes
 * the gap at the old slot, one opens a gap at the new slot, and the last writes the node's order
 * and parent. SQL texts are templates whose placeholder words (tablecode, selfcode, parentcode,
 * indexcode) are swapped for the real names, while ids and positions are bound as parameters. The
 * result fills the outString template and is written straight to the response.
 */
package com.galdario.tb.action;

import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.query.Query;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UnitMaintainAction extends BaseServiceAction
{
	//表名、列名只允许字母、数字、下划线和点
	private static boolean isSafeName(String name)
	{
		// Null passes, so optional names such as the parent column may be absent. The allowed
		// characters also keep $ and backslash out of the names, which later go to replaceAll as
		// replacement text where those characters have special meaning.
		return name==null||name.matches("[A-Za-z0-9_.]*");
	}
	//将新父节点下有效节点的排序列按顺序重新编号
	private void resetOrder(TreeConfig config,String newParentId)
	{
		BaseBO bo=new BaseBO();
		
		// Without an order column nothing is renumbered. Example: active siblings with orders 2,
		// 5, 5 become 1, 2, 3, with the two 5s ordered by key.
		if(config.getIndexcode()!=null)
		{
			String resetSql="";
			String where=" state = 1 ";
			if(config.getParentcode()!=null){
				
			  where+="and "+config.getParentcode()+" = ?";
			}
			String uorderSql="";
			
			// Oracle numbers the ordered subquery with rownum. Other databases use a session
			// variable @r, set to 0 inside the subquery and incremented once per row.
			if(JGlobals.isOracle())
			{
				uorderSql="select rownum r,"+ config.getCode()+","+config.getIndexcode()+" from " +
						" (select "+ config.getCode()+","+config.getIndexcode()+" from "+ config.getTablecode()+" t where  "+where+" order by "+config.getIndexcode()+","+config.getCode()+")";
			}else{
			    uorderSql="select @r:=@r+1 r,"+ config.getCode()+","+config.getIndexcode()+" from " +
					"(select @r:=0,"+ config.getCode()+","+config.getIndexcode()+" from "+ config.getTablecode()+" t where  "+where+" order by "+config.getIndexcode()+","+config.getCode()+") t1 ";

			}
			
			where=where+" and "+config.getCode()+" in (select "+config.getCode()+" from (" +uorderSql+") t4 where r!= "+config.getIndexcode()+" or "+config.getIndexcode()+" is null)";
			// Only rows whose rank differs from their stored order, or whose order is null, are
			// updated, each to its rank taken from the same numbering subquery. With a parent
			// column, the parent placeholder appears once in the set subquery and twice in the
			// extended where clause, so three values are bound.
			resetSql= "update "+ config.getTablecode()+" t3 set "+config.getIndexcode()+" =" +
					" (select r from ("+uorderSql+") " +
							"t2 where t2."+config.getCode()+" = t3."+config.getCode()+") where "+where;
			
			
			Query query=new Query();
			
			query=new Query();
			query.setQueryText(resetSql);
			if(config.getParentcode()!=null){
				//新父节点编号在语句中出现三次
				query.setValues(new String[]{newParentId,newParentId,newParentId});
			}
			DataBaseFactory db=bo.getDatabase();
			db.executeQuery(new Query[] {query});
		
    }
	}
	
	
	@Override
	public ActionForward MoveNodeService(
			ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse httpServletResponse)throws Exception{
		
		/*
		 * 移动树节点：将节点nodeId从oldParentId移动到newParentId下的第index个位置
		 */
		
		String index=request.getParameter("index");
		String code=request.getParameter("code");
		String parentcode=request.getParameter("parentcode");
		String tablecode=request.getParameter("tablecode");
		String indexcode=request.getParameter("indexcode");
		String newParentId=request.getParameter("newParentId");
		String oldParentId=request.getParameter("oldParentId");
		String nodeId=request.getParameter("nodeId");
		if(!isSafeName(code)||!isSafeName(parentcode)||!isSafeName(tablecode)||!isSafeName(indexcode)){
			throw new IllegalArgumentException("invalid table or column name");
		}
		DefaultTreeLoad treeload=new DefaultTreeLoad();
		TreeConfig config=treeload.getTreeConfig("");
		config.setCode(code);
		config.setTablecode(tablecode);
		config.setIndexcode(indexcode);
		config.setParentcode(parentcode);
		
		BaseBO  bo=new BaseBO();
	
		Query query=new Query();
		Query decreaseOrderQuery=null;
		Query increaseOrderQuery=null;
		
		// i_index is the sent index plus one, used for comparison with the stored order. s_index
		// starts as the sent index and is adjusted below into the node's new order. A null or
		// non-numeric index makes parseInt throw before any update runs.
		int i_index=Integer.parseInt(index)+1;
		String s_index=Integer.toString(Integer.parseInt(index));
		
		if(config.getIndexcode()!=null){
			//重置新父节点下的排序编号
			resetOrder(config,newParentId);
			//取移动节点当前的排序数据
			String sizesql="select t.indexcode count from tablecode t where t.selfcode=?";
			sizesql=sizesql.replaceAll("indexcode", config.getIndexcode());
			sizesql=sizesql.replaceAll("selfcode", config.getCode());
			sizesql=sizesql.replaceAll("tablecode", config.getTablecode());
			
			// pos is the node's current order value, read through getSize from a query that
			// aliases the order column as count. It is read after resetOrder has renumbered the
			// new parent's rows.
			long pos=bo.getSize(sizesql, new String[]{nodeId});

			
			String Sql_1="";

			if(config.getParentcode()==null){
				//同父节点下的数据的排序列大于等于SIZE的数据均-1
				Sql_1="update tablecode set indexcode=indexcode-1 where selfcode!=? and indexcode>=?";
		
			}else{
				//同父节点下的数据的排序列大于等于SIZE的数据均-1
				Sql_1="update tablecode set indexcode=indexcode-1 where parentcode=? and selfcode!=? and indexcode>=?";
				Sql_1=Sql_1.replaceAll("parentcode", config.getParentcode());
			
			}
			Sql_1=Sql_1.replaceAll("indexcode", config.getIndexcode());
			Sql_1=Sql_1.replaceAll("selfcode", config.getCode());
			Sql_1=Sql_1.replaceAll("tablecode", config.getTablecode());
			
			// Bound values follow placeholder order: the old parent (if a parent column exists),
			// the node to exclude, then pos. Rows at or after the old slot move back by one,
			// closing the gap.
			decreaseOrderQuery=new Query();
			decreaseOrderQuery.setQueryText(Sql_1);
			if(config.getParentcode()==null){
				decreaseOrderQuery.setValues(new String[]{nodeId,Long.toString(pos)});
			}else{
					
					decreaseOrderQuery.setValues(new String[]{oldParentId,nodeId,Long.toString(pos)});
			}
			
		
		
			String Sql_2="";



		// When moving down within one parent, the gap opens at index inclusive; otherwise it opens
		// strictly after index, and the raw index is bound in both cases. Example with orders
		// 1..5, node at pos 2, index 3: i_index 4 > 2, the decrease turns 3,4,5 into 2,3,4, the
		// increase turns 3,4 into 4,5, and the node takes order 3.
		if(oldParentId.equals(newParentId)&&i_index>pos){
			//位于数大于移动前数，则移入位数及往后数+1
			if(config.getParentcode()==null){
				Sql_2="update tablecode set indexcode=indexcode+1 where  selfcode!=? and indexcode>=?";
			}else{
				Sql_2="update tablecode set indexcode=indexcode+1 where parentcode=? and selfcode!=? and indexcode>=?";

			}
		}else{
			if(config.getParentcode()==null){
				Sql_2="update tablecode set indexcode=indexcode+1 where selfcode!=? and indexcode>?";
			}else{
				

				Sql_2="update tablecode set indexcode=indexcode+1 where parentcode=? and selfcode!=? and indexcode>?";
			
			}
		}
		
		// s_index becomes index+1 when moving up within the same parent or when moving to another
		// parent. Example: node at pos 4, index 1: i_index 2 < 4, the decrease turns 5 into 4, the
		// increase turns 2,3,4 into 3,4,5, and the node gets order 2.
		if(oldParentId.equals(newParentId)&&i_index<pos){
			s_index=Integer.toString(Integer.parseInt(index)+1);
		}else if(!oldParentId.equals(newParentId)){
			s_index=Integer.toString(Integer.parseInt(index)+1);
		}
		
			Sql_2=Sql_2.replaceAll("indexcode", config.getIndexcode());
			if(config.getParentcode()!=null){
				Sql_2=Sql_2.replaceAll("parentcode", config.getParentcode());
			}
			Sql_2=Sql_2.replaceAll("selfcode", config.getCode());
			Sql_2=Sql_2.replaceAll("tablecode", config.getTablecode());
		
			increaseOrderQuery=new Query();
			increaseOrderQuery.setQueryText(Sql_2);
			if(config.getParentcode()==null){
				increaseOrderQuery.setValues(new String[]{nodeId,index});
	
			}else{

				increaseOrderQuery.setValues(new String[]{newParentId,nodeId,index});
	
			}
			
		}
		String Sql="";
		

		// The final update writes whichever of order and parent are configured. With neither
		// column, the statement text stays empty.
		if(config.getIndexcode()!=null){
			if(config.getParentcode()==null){
				Sql="update tablecode set indexcode=? where selfcode=?";
			}else{
				Sql="update tablecode set indexcode=?,parentcode=? where selfcode=?";
			}
		}else{
			if(config.getParentcode()!=null){
				Sql="update tablecode set parentcode=? where selfcode=?";
			}
			
		}
		
		
		if(config.getIndexcode()!=null){
			Sql=Sql.replaceAll("indexcode", config.getIndexcode());
		}
		if(config.getParentcode()!=null){
			Sql=Sql.replaceAll("parentcode", config.getParentcode());
		}
		Sql=Sql.replaceAll("selfcode", config.getCode());
		Sql=Sql.replaceAll("tablecode", config.getTablecode());

		query.setQueryText(Sql);
		if(config.getIndexcode()!=null){
			if(config.getParentcode()==null){
				query.setValues(new String[]{s_index,nodeId});
			}else{
				query.setValues(new String[]{s_index,newParentId,nodeId});
			}
		}else{
			if(config.getParentcode()==null){
				query.setValues(new String[]{nodeId});
			}else{
				query.setValues(new String[]{newParentId,nodeId});
			}
		}
		
		boolean rok=false;
		// The three updates go to one executeQuery call in this order, so the old gap closes
		// before the new one opens and the node is written last.
		if(config.getIndexcode()!=null){
			DataBaseFactory db=bo.getDatabase();
			rok = db.executeQuery(new Query[]{decreaseOrderQuery,increaseOrderQuery,query});
		}else{
			DataBaseFactory db=bo.getDatabase();
			rok = db.executeQuery(new Query[]{query});
		}
		// Placeholders in outString receive the boolean result and a message. Returning null tells
		// Struts the response is already written and no forward follows.
		PrintWriter out=httpServletResponse.getWriter();

		
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok?"Move Successful":"Move Failed"));
		out.flush();
		
		return null;
		
	}



}
