/*
 * Extends the base template service with templates bundled as classpath resources: a list file
 * names one resource per line, each resource found is opened as a stream at construction, and
 * lookups check those streams before falling back to the base service's sources.
 */
package com.ibm.aurora.visCoach.visTemplate;

import com.ibm.aurora.visCoach.core.parameter.parameterFactory.ParameterFactory;
import com.ibm.aurora.visCoach.core.rules.RulesManager;
import com.ibm.aurora.visCoach.core.rules.VisRule;
import com.ibm.aurora.visCoach.core.visTemplate.VisTemplateInputStreamParser;
import com.ibm.aurora.visCoach.core.visTemplate.VisTemplateService;
import com.ibm.aurora.visCoach.core.visTemplate.VisTemplateSourceParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class VisCoachTemplateService extends VisTemplateService {
	
	private Map<String, InputStream> _inputs = null;
	/**
	 * Lists template names, one per line; each name is resolved relative to this file's directory.
	 */
	private static final String RESOURCE_TEMPLATES = "/specs/specslist.txt";

	public VisCoachTemplateService(String filePath,
			ParameterFactory parameterFactory,
			RulesManager<? extends VisRule> rulesManager) {
		super(filePath, parameterFactory, rulesManager);
		loadBaseTemplates();
	}
	
	private void loadBaseTemplates()
	{
		_inputs = new HashMap<String, InputStream>();
		// Keeps the directory part including the trailing slash, here "/specs/", so each listed
		// name becomes "/specs/<name>".
		String path = RESOURCE_TEMPLATES.substring(0, (RESOURCE_TEMPLATES.lastIndexOf('/')+1));
		String resourceName;
		try (BufferedReader bReader = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(RESOURCE_TEMPLATES)))) {
			while(null != (resourceName = bReader.readLine()))
			{
				InputStream resource = this.getClass().getResourceAsStream(path+resourceName);
				// Names whose resource is not found are skipped; a repeated name keeps the stream
				// opened last.
				if(null != resource)
					_inputs.put(resourceName, resource);
			}
		} catch (IOException e) {
			// A read failure stops the loop and keeps whatever templates were read before it.
			e.printStackTrace();
		}
	}
	
	/*
	 * Templates loaded from resources take precedence over the base service's sources
	 */
	@Override
	protected VisTemplateSourceParser getSourceParser(String name)
	{
		InputStream is = _inputs.get(name);
		if(null != is)
			return new VisTemplateInputStreamParser(is);
		return super.getSourceParser(name);
	}
	
	@Override
	public boolean containsTemplate(String id)
	{
		if(_inputs.containsKey(id))
			return true;
		return super.containsTemplate(id);
	}

}
