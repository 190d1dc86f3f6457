package com.lantaria.templateapi.action;

/**
 * The template services' action. Its only caller (tb's TableFormulaAction) names it for its
 * logger, so it holds no members yet.
 */
public class TemplateAction {
}
