package com.galdario.script;

import java.io.PrintStream;
import java.util.Vector;

import org.apache.bsf.BSFEngine;
import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;
import org.apache.bsf.util.CodeBuffer;
import org.apache.bsf.util.ObjectRegistry;

/**
 * Wraps a BSFManager; some script calls print BSFException details to standard output and return
 * normally instead of throwing.
 */
public class BsfManager {
	BSFManager delegate = new BSFManager();

	/***************************************************************************
	 * Register the scripting languages we can handle.
	 */
	static {
		// Runs once when the class loads, so these languages are registered before any instance is
		// created or any static lookup is made.
		BSFManager.registerScriptingEngine("groovy", "org.codehaus.groovy.bsf.GroovyEngine", new String[] { "groovy",
				"gy" });
		String[] bshExtensions = { "bsh" };
		BSFManager.registerScriptingEngine("beanshell", "bsh.util.BeanShellBSFEngine", bshExtensions);

		String[] jsExtensions = { "js" };
		BSFManager.registerScriptingEngine("javascript", "org.ofbiz.base.util.OfbizJsBsfEngine", jsExtensions);
	}

	public void setClassLoader(ClassLoader cl) {
		delegate.setClassLoader(cl);
	}

	public void setClassPath(String classPath) {
		delegate.setClassPath(classPath);
	}

	/***************************************************************************
	 * Debugging is not supported; the flag is ignored.
	 * 
	 * @param d
	 *            A boolean.
	 * @see org.apache.bsf.BSFManager#getDebug()
	 */
	public void setDebug(boolean d) {
	}

	/***************************************************************************
	 * Debugging is not supported; the stream is ignored.
	 * 
	 * @see org.apache.bsf.BSFManager#getDebugStream()
	 */
	public void setDebugStream(PrintStream ps) {
	}

	public void setObjectRegistry(ObjectRegistry obr) {
		delegate.setObjectRegistry(obr);
	}

	public void setTempDir(String td) {
		delegate.setTempDir(td);
	}

	public ClassLoader getClassLoader() {
		return delegate.getClassLoader();
	}

	public String getClassPath() {
		return delegate.getClassPath();
	}

	/***************************************************************************
	 * Get the debug flag; always false.
	 */
	public boolean getDebug() {
		return false;
	}

	/***************************************************************************
	 * Get the debug stream; always null.
	 */
	public PrintStream getDebugStream() {
		return null;
	}

	public ObjectRegistry getObjectRegistry() {
		return delegate.getObjectRegistry();
	}

	public String getTempDir() {
		return delegate.getTempDir();
	}

	/**
	 * Applies a function; on a script error the error is printed and then
	 * passed on to the caller.
	 */
	public Object apply(String lang, String source, int lineNo, int columnNo, Object funcName, Vector paramNames,
			Vector arguments) throws BSFException {
		try {
			return delegate.apply(lang, source, lineNo, columnNo, funcName, paramNames, arguments);
		} catch (BSFException ex) {
			System.out.println("ex.getReason() := " + ex.getReason());
			System.out.println("ex.getMessage() := " + ex.getMessage());
			// The return value is discarded, so the underlying cause is not printed.
			ex.getTargetException();
			throw ex;
		}
	}

	public void compileApply(String lang, String source, int lineNo, int columnNo, Object funcName, Vector paramNames,
			Vector arguments, CodeBuffer cb) throws BSFException {
		// Failure is reported only on standard output; the CodeBuffer may be left partly filled.
		try {
			delegate.compileApply(lang, source, lineNo, columnNo, funcName, paramNames, arguments, cb);
		} catch (BSFException ex) {
			System.out.println("ex.getReason() := " + ex.getReason());
			System.out.println("ex.getMessage() := " + ex.getMessage());
			ex.getTargetException();
		}
	}

	/**
	 * Compile an expression into the given CodeBuffer. Errors while compiling
	 * are printed, not thrown.
	 * 
	 * @param lang
	 *            String Language of script.
	 * @param source
	 *            String Filename, etc. of script source.
	 * @param lineNo
	 *            int Line number in source for expr start.
	 * @param columnNo
	 *            int Column number in source for expr start.
	 * @param expr
	 *            Object Expression to compile.
	 * @param cb
	 *            CodeBuffer
	 */
	public void compileExpr(String lang, String source, int lineNo, int columnNo, Object expr, CodeBuffer cb)
			throws BSFException {
		try {
			delegate.compileExpr(lang, source, lineNo, columnNo, expr, cb);
		} catch (BSFException ex) {
			System.out.println("ex.getReason() := " + ex.getReason());
			System.out.println("ex.getMessage() := " + ex.getMessage());
			ex.getTargetException();
		}
	}

	public void compileScript(String lang, String source, int lineNo, int columnNo, Object script, CodeBuffer cb)
			throws BSFException {
		try {
			delegate.compileScript(lang, source, lineNo, columnNo, script, cb);
		} catch (BSFException ex) {
			System.out.println("ex.getReason() := " + ex.getReason());
			System.out.println("ex.getMessage() := " + ex.getMessage());
			ex.getTargetException();
		}
	}

	public void declareBean(String n, Object bean, Class type) throws BSFException {
		// A failed declaration is printed and then passed on to the caller.
		try {
			delegate.declareBean(n, bean, type);
		} catch (BSFException ex) {
			System.out.println("ex.getReason() := " + ex.getReason());
			System.out.println("ex.getMessage() := " + ex.getMessage());
			ex.getTargetException();
			throw ex;
		}
	}

	public Object eval(String lang, String source, int lineNo, int columnNo, Object expr) throws BSFException {
		try {
			// A script error is printed and then passed on to the caller.
			return delegate.eval(lang, source, lineNo, columnNo, expr);
		} catch (BSFException ex) {
			System.out.println("ex.getReason() := " + ex.getReason());
			System.out.println("ex.getMessage() := " + ex.getMessage());
			ex.getTargetException();
			throw ex;
		}
	}

	public void exec(String lang, String source, int lineNo, int columnNo, Object script) throws BSFException {
		try {
			// Script errors are printed and then passed on to the caller.
			delegate.exec(lang, source, lineNo, columnNo, script);
		} catch (BSFException ex) {
			System.out.println("ex.getReason() := " + ex.getReason());
			System.out.println("ex.getMessage() := " + ex.getMessage());
			ex.getTargetException();
			throw ex;
		}
	}

	public BSFEngine loadScriptingEngine(String lang) throws BSFException {
		BSFEngine result = null;
		try {
			result = delegate.loadScriptingEngine(lang);
		} catch (BSFException ex) {
			if (ex.getTargetException() != null) {
				throw new BSFException(ex.getReason(), ex.getMessage(), ex.getTargetException());
			} else {
				throw new BSFException(ex.getReason(), ex.getMessage());
			}
		}
		return result;
	}

	public Object lookupBean(String beanName) {
		return delegate.lookupBean(beanName);
	}

	public void registerBean(String beanName, Object bean) {
		delegate.registerBean(beanName, bean);
	}

	public void terminate() {
		delegate.terminate();
	}

	public void undeclareBean(String n) throws BSFException {
		try {
			delegate.undeclareBean(n);
		} catch (BSFException ex) {
			if (ex.getTargetException() != null) {
				throw new BSFException(ex.getReason(), ex.getMessage(), ex.getTargetException());
			} else {
				throw new BSFException(ex.getReason(), ex.getMessage());
			}
		}
	}

	public void unregisterBean(String beanName) {
		delegate.unregisterBean(beanName);
	}

	public static String getLangFromFilename(String fileName) throws BSFException {
		String result = null;
		try {
			result = BSFManager.getLangFromFilename(fileName);
		} catch (BSFException ex) {
			if (ex.getTargetException() != null) {
				throw new BSFException(ex.getReason(), ex.getMessage(), ex.getTargetException());
			} else {
				throw new BSFException(ex.getReason(), ex.getMessage());
			}
		}
		return result;
	}

	public static boolean isLanguageRegistered(String lang) {
		return BSFManager.isLanguageRegistered(lang);
	}

	public static void registerScriptingEngine(String languageName, String engineClassName, String[] extensions) {
		BSFManager.registerScriptingEngine(languageName, engineClassName, extensions);
	}

}
