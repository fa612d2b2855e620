/*
 * Reads a library's inputs from the file system: the classification, each template and the rules
 * are opened as file streams from the paths given to the constructor, and the parameter factories
 * are returned as the map passed in. The has methods report which inputs were set by checking for
 * null, so callers can test them before asking for a stream.
 */
package com.ibm.aurora.rare.core;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.IRARELibrary;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class RAREFileLibrary implements IRARELibrary 
{
    public RAREFileLibrary(String classificationPath, String templateDirPath, String rulesPath, Map<String, IIndividualParameterFactory> parameterFactories )
    {
        mClassificationPath = classificationPath;
        mTemplateDirPath = templateDirPath;
        mRulesPath = rulesPath;
        mParameterFactories = parameterFactories;
    }

    @Override
	public IClassificationStreamer getClassificationStreamer()
	{
        // Each stream method opens a new file on every call, so the caller must close the stream
        // it gets.
        return new IClassificationStreamer()
        {
                    @Override
                    public InputStream getClassificationStream() throws IOException
                    {
                        return new FileInputStream(mClassificationPath);
                    }
    
                    @Override
                    public InputStream getTemplateStream(String templateName) throws IOException
                    {
                        // The path is plain concatenation, so the directory path needs its
                        // trailing separator: "tpl/" and "base" give "tpl/base.xml".
                        return new FileInputStream(mTemplateDirPath + templateName + ".xml");
                    }
        };
	}

	@Override
	public InputStream getRules() throws IOException 
	{
		return new FileInputStream(mRulesPath);
	}
	
	@Override
	public Map<String, IIndividualParameterFactory> getParameterFactories(RulesLibrary rulesLibrary) 
	{
		// The rulesLibrary argument is not used here.
		return mParameterFactories;
	}

	@Override
	public boolean hasClassification()
	{
	    // This is true if either path is set, so one of the two stream methods may still be asked
	    // to open a null path.
	    return mClassificationPath != null || mTemplateDirPath != null;
	}

	@Override
	public boolean hasRules()
	{
		return mRulesPath != null;
	}

	@Override
	public boolean hasParameterFactories()
	{
		return mParameterFactories != null;
	}

	
    private final String mClassificationPath;
    private final String mTemplateDirPath;
    private final String mRulesPath;
    private final Map<String, IIndividualParameterFactory> mParameterFactories;
}
