package com.ibm.aurora.rare.core.classification;

import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.template.ITemplate;
import com.ibm.aurora.rare.core.template.SubTemplateHandle;

import java.io.IOException;

/**
 * Keeps track of templates for classifications while creating them.
 *
 */
public interface ITemplateRepository
{
  /**
   * Returns template or creates/adds it if it does not exist yet.
   * @param name Name of template.
   * @return Template.
   * @throws IOException Thrown if unable to find template.
   * @throws RAREException 
   */
  ITemplate getOrCreateTemplate(String name, ITemplateFactory factory) throws RAREException, IOException;


  /**
   * Add a template to the repository.
   *
   * @param name Name of template.
   * @param template Template to add.
   */
  void addTemplate(String name, ITemplate template);


  /**
   * Get template with this name or null if no such template.
   * @param name Name of template to lookup.
   * @return Template or null.
   */
  ITemplate getTemplate(String name);

  
  /**
   * Get a sub-template handle from repository (for sub-templates).
   *
   * @param templateName The top-level template name.
   * @param name The sub-template name.
   * @param factory The template factory for the top-level template.
   * @return A newly-created sub-template handle (sub-template created on-demand).
   * @throws RAREException Thrown if unable to create sub-template.
   * @throws IOException Thrown if unable to create sub-template.
   */
  SubTemplateHandle getSubTemplateHandle(String templateName, String name, ITemplateFactory factory) throws RAREException, IOException;


  /**
   * Get name of referenced template (or null if it doesn't refer to other files but is its own).
   *
   * @param templateContext The source template file (relative to loader).
   * @param referenceName Name of reference resource.
   * @return The referenced absolute template name (or null if not a reference but a private resource to templateContext).
   */
  String getReferencedTemplateName(String templateContext, String referenceName);

  /**
   * Interface to factory for creating templates on demand.
   */
  public interface ITemplateFactory
  {
    ITemplate createTemplate() throws RAREException, IOException;
  }
}
