/*
 * Evaluates expressions with one BeanShell interpreter per instance, which has F imported.
 * getExpressionValue declares each parameter as a double variable, evaluates the expression into
 * result and returns it. Variables stay in the interpreter across calls.
 */
package com.gartanor.hrims.j62.stat.analyse;

import bsh.EvalError;
import bsh.Interpreter;

import java.util.Iterator;
import java.util.Map;

public class ScriptAbacus {
	private Interpreter interpreter=null;
	public ScriptAbacus(){
		initIterpreter();
	}
	public double getExpressionValue(Map params, String expression){
		try {
			if (params!=null){
				Iterator it= params.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry e= (Map.Entry)it.next();
					// Each entry becomes a statement such as double T1_3_5_U9=12.5, so each value
					// must print as a numeric literal.
					interpreter.eval("double "+e.getKey()+"="+e.getValue());
				}
			}
		
			interpreter.eval("result="+expression);
			Object o = interpreter.get("result");
			// A NaN result, for example from 0.0/0.0, is mapped to 0.
			if ( o.toString().equals("NaN")) o = "0";
			return Double.parseDouble(o.toString());
		} catch (EvalError e) {
			e.printStackTrace();
		}
		// After an evaluation error the stack trace is printed and 0 is returned.
		return 0;
	}
	private void initIterpreter(){
		interpreter=new Interpreter();
		interpreter.setClassLoader(getClassLoader());
		try {
			interpreter.eval("import com.gartanor.hrims.j62.stat.analyse.F");
       
		} catch (EvalError e ) {
			e.printStackTrace();

		}
	}
	
	private ClassLoader getClassLoader(){
		 ClassLoader cl=Thread.currentThread().getContextClassLoader();
		 // Falls back to this class's own loader when the thread has no context loader.
		 if (cl==null) cl=ScriptAbacus.class.getClassLoader();
		 return cl;
	}

	public static void main(String[] args) {
		ScriptAbacus sa=new ScriptAbacus();
		String expression = "F.b(\"123\",\"A\",\"A\")";
		System.err.println(sa.getExpressionValue(null, expression));
	}
}
