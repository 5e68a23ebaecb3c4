package com.fenvavio.ctrlcenter.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IProgressMonitor;

/** A project builder (registered by the test fragment) that records the projects it builds. */
public class RecordingBuilder extends IncrementalProjectBuilder {
	static final List<String> built = new ArrayList<>();

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) {
		built.add(getProject().getName());
		return null;
	}
}
