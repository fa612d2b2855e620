/*
 * Maps template ids to XML files found directly inside the given directories and builds each
 * VisTemplate only when it is first requested. Construction records every regular file ending in
 * .xml under its bare file name, which serves as the id. On a request, the synchronized
 * loadTemplate asks the rules manager for an "extends" property and first resolves that base
 * through getTemplateById, so a chain of base templates is built before the derived one. Built
 * templates are cached; a failed build leaves the id uncached, so a later request retries it.
 */
package com.ibm.aurora.visCoach.core.visTemplate;

import com.ibm.aurora.visCoach.core.VisCoachException;
import com.ibm.aurora.visCoach.core.parameter.parameterFactory.ParameterFactory;
import com.ibm.aurora.visCoach.core.rules.RulesManager;
import com.ibm.aurora.visCoach.core.rules.VisRule;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VisTemplateService {

	public VisTemplateService(String filePath,
			ParameterFactory parameterFactory, RulesManager<? extends VisRule> rulesManager) {
		_parameterFactory = parameterFactory;
		_rulesManager = rulesManager;
		String[] paths = { filePath };
		loadTemplates(paths);
	}

	public VisTemplateService(String[] filePaths,
			ParameterFactory parameterFactory, RulesManager<? extends VisRule> rulesManager) {
		_parameterFactory = parameterFactory;
		_rulesManager = rulesManager;
		loadTemplates(filePaths);
	}

	public boolean containsTemplate(String id) {
		// _files stays null when no .xml file was found, hence the null check.
		return _files != null && _files.containsKey(id);
	}

	public VisTemplate getTemplateById(String id)
			throws VisCoachTemplateServiceException {
		if (containsTemplate(id)) {

			// Templates are parsed lazily on first request.
			loadTemplate(id);
			VisTemplate template = _templates.get(id);
			if (template == null) {
				throw new VisCoachTemplateServiceException("Template " + id + " could not be loaded");
			}
			return template;
		}

		throw new VisCoachTemplateServiceException("Invalid template reference " + id);
	}
	
	private synchronized void loadTemplate(String id) {
		// The check runs inside the lock so that two threads never build the same template, and
		// the recursive base lookup re-enters this lock on the same thread, which Java permits.
		if (!_templates.containsKey(id)) {
			VisTemplateSourceParser sourceParser = getSourceParser(id);
			VisTemplate template = loadTemplate(id, sourceParser);
			if (template != null) {
				_templates.put(id, template);
			}
		}
	}

	public Collection<VisTemplate> getTemplates() {
		return _templates.values();
	}
	
	private void addFile(String fileName, File file) {
		if (null == _files) {
			_files = new HashMap<String,File>();
		}
		_files.put(fileName,file);
	}

	protected VisTemplateSourceParser getSourceParser(String name) {
		File file = _files.get(name);
		if (file != null) {
			return new VisTemplateFileParser(file.getPath());
		}
		return null;
	}

	private void loadTemplates(String[] paths) {
		_templates = new ConcurrentHashMap<String, VisTemplate>();

		for (int i = 0; i < paths.length; i++) {
			File dir = new File(paths[i]);

			if (dir.isDirectory()) {
				File[] files = dir.listFiles();

				for (File file : files) {
					String fileName = file.getName();

					// Only direct children are examined, and a later path holding the same file
					// name replaces the earlier entry.
					if (file.isFile() && fileName.endsWith(".xml")) {
						addFile(fileName,file);
					}
				}
			}
		}
	}

	private VisTemplate loadTemplate(String name,
			VisTemplateSourceParser templateSourceParser) {
		VisTemplate template = null;

		try {
			String baseTemplateId = _rulesManager.getTemplateProperty(name, "extends");
			VisTemplate baseTemplate = null;
			if (baseTemplateId != null)
			{
				baseTemplate = getTemplateById(baseTemplateId);
			}
			template = new VisTemplate(name, templateSourceParser,
					_parameterFactory, this, baseTemplate);
			_templates.put(name, template);
		} catch (VisCoachException vce) {
			// The exception is only printed; null is returned, and getTemplateById then reports
			// the template as not loadable.
			vce.printStackTrace();
		}
		return template;
	}
	
	
	private Map<String, File> _files = null;

	private Map<String, VisTemplate> _templates = null;

	private ParameterFactory _parameterFactory = null;
	
	private RulesManager<? extends VisRule> _rulesManager = null;
}
