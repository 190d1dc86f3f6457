package com.lantaria.formtemplate;

/**
 * Data access of the form templates (designer, fill-in, examination). So far it holds what
 * CertificateServiceAction calls (it only creates one); the members FormTemplateAction calls are
 * still to be written, so FormTemplateAction stays out of the build.
 */
public class FormDAO {
}
