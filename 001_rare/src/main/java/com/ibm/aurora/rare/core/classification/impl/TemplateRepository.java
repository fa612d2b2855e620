package com.ibm.aurora.rare.core.classification.impl;

import com.ibm.aurora.rare.core.classification.ITemplateRepository;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.template.ITemplate;
import com.ibm.aurora.rare.core.template.SubTemplateHandle;
import com.ibm.aurora.rare.core.template.Template;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TemplateRepository implements ITemplateRepository
{
	protected final Map<String, ITemplate> mTemplates;

	/**
	 * The logging manager is not used.
	 */
	public TemplateRepository(LoggingManager loggingManager)
	{
		// ConcurrentHashMap is an HashTable with high performance for
		// multithreaded use
		this.mTemplates = new ConcurrentHashMap<String, ITemplate>();
	}

	@Override
	public ITemplate getTemplate(String id)
	{
		return mTemplates.get(id);
	}

	@Override
	public void addTemplate(String id, ITemplate template)
	{
		mTemplates.put(id, template);
	}

	@Override
	public ITemplate getOrCreateTemplate(String id, ITemplateFactory templateFactory) throws RAREException, IOException
	{
		// check if the template is already loaded
		ITemplate template = getTemplate(id);
		if (null == template)
		{
			// template not available -> create and add
			template = templateFactory.createTemplate();
			
			if(template != null)
				mTemplates.put(id, template);
		}
		return template;
	}

	@Override
	public SubTemplateHandle getSubTemplateHandle(String name, String currentTemplateId, ITemplateFactory templateFactory) throws RAREException, IOException
	{
		String fullName = getFullSubTemplateName(name, currentTemplateId);
		int indexOfSeparator = fullName.indexOf(':');

		String templateName = fullName.substring(0, indexOfSeparator); // Will drop part of a namespace.
		String subTemplateName = fullName.substring(indexOfSeparator + 1); // Will drop part of a namespace.

		// check if the referenced template does already exist and load it if
		// needed
		ITemplate referencedTemplate = getOrCreateTemplate(templateName, templateFactory);

		// Get subtemplate handle from referenced template
		SubTemplateHandle subTemplate = null;
		if(referencedTemplate != null && Template.class.isInstance(referencedTemplate))
		{
			subTemplate = ((Template) referencedTemplate).getSubTemplate(subTemplateName);
		}
		
		
		return subTemplate;
	}

	@Override
	public String getReferencedTemplateName(String name, String currentTemplateId)
	{
		String fullName = getFullSubTemplateName(name, currentTemplateId);
		int indexOfSeparator = fullName.indexOf(':');

		return fullName.substring(0, indexOfSeparator); // Will drop part of a namespace.
	}

	protected String getFullSubTemplateName(String name, String currentTemplateId)
	{
		if (name.indexOf(':') < 0)
		{
			// No separator in the subtemplate reference qualifies the template id
			return currentTemplateId + ':' + name;
		}
		else
			return name;
	}
}
