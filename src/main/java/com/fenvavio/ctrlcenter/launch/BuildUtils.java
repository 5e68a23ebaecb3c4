/*
 * Builds an Eclipse project together with every project it references, or the whole workspace.
 * buildProject collects the reachable projects through pruneResources and orders them. It then
 * saves their open editors and builds them, either on the caller's monitor or in a scheduled
 * background job. buildProjects does the building with workspace autobuild switched off. buildAll
 * instead schedules a user-visible full build of the entire workspace under the workspace build
 * rule.
 */
package com.fenvavio.ctrlcenter.launch;

import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.utils.general.WSBuildState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.actions.BuildUtilities;

@SuppressWarnings("restriction")
public class BuildUtils {
	
	/**
	 * %1$s is filled with the project name, so a project called demo gets a job titled "Building
	 * demo".
	 */
	private static final String BUILD_JOB_NAME = "Building %1$s";

	IProject project;
	
	public BuildUtils(IProject project) {
		super();
		this.project = project;
	}

	/**
	 * Depth-first walk over project references; the contains check stops revisits, so reference
	 * cycles end and each project is added once. Null or inaccessible projects are skipped, and if
	 * reading references throws, the project stays in the set but its references are not followed.
	 */
	private void addAllProjects(IProject project, HashSet<IProject> projects) {
		
		if ((project == null) || !project.isAccessible() || projects.contains(project)) {
            return;
		}
		projects.add(project);
        try {
			IProject[] refProjects = project.getReferencedProjects();
	        for (int i = 0; i < refProjects.length; i++) 
	    		addAllProjects(refProjects[i], projects);
		} catch (CoreException e) {
		}
        
    }
	
	/**
	 * Prunes the given list of resources down to the top level
	 * projects in this set and their's references projects .
	 * @param resources
	 * @return a List of IProjects
	 */
	private List<IProject> pruneResources(List<IProject> resources) {
		
	    // build the set of all projects 
	    HashSet<IProject> projectSet = new HashSet<IProject>();
	    for (IProject project : resources)
	    	addAllProjects(project, projectSet);
	    	
	    // One project, or none when the given project is inaccessible, needs no ordering, so the
	    // input list comes back unchanged.
	    if (projectSet.size() < 2)
	        return resources;
	    
	    // Get the order from the workspace
	    String[] buildOrder = ResourcesPlugin.getWorkspace().getDescription().getBuildOrder();
	    // With a workspace build order set, the result follows it: if A references B and the order
	    // is B, A, C, the list becomes B, A, and C is left out because it was never collected.
	    if (buildOrder != null) {
	    	List<IProject> prunedList = new ArrayList<IProject>(projectSet.size());
	        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
	        
	        for (int i = 0; i < buildOrder.length; i++) {
	            IProject p = workspaceRoot.getProject(buildOrder[i]);
	            if (projectSet.contains(p)) {
	                prunedList.add(p);
	                // Removing matches leaves only projects absent from the build order, which are
	                // then appended after the ordered ones.
	                projectSet.remove(p);
	            }
	        }
	        prunedList.addAll(projectSet); // in case natural order was different to build order
	        return prunedList;
	    }
	    // Without a configured order, the workspace computes one from the project references.
	    IProject[] allprojects = projectSet.toArray(new IProject[projectSet.size()]);
	    IWorkspace.ProjectOrder order = ResourcesPlugin.getWorkspace().computeProjectOrder(allprojects);
	    
	    ArrayList<IProject> prunedResources = new ArrayList<IProject>();
	    prunedResources.addAll(Arrays.asList(order.projects));
	    return prunedResources;	
	}	

	public Job buildProject(String name, final int buildType, IProgressMonitor actionMonitor) {
		
		List<IProject> resourceList = new ArrayList<IProject>();
		resourceList.add(project);
	    final List<IProject> buildProjects = pruneResources(resourceList);
			
		// Editors for these projects are saved first so the build sees their latest contents.
		BuildUtilities.saveEditors(buildProjects);
		
		// With no monitor the build runs in a scheduled job, which is returned; with one it runs
		// on the calling thread and null is returned.
		if (actionMonitor == null) {
			Job job = new Job(String.format(BUILD_JOB_NAME, project.getName())) {
					public IStatus run(IProgressMonitor monitor) {
						return buildProjects(buildType, buildProjects, monitor);
					}
				};
			job.setPriority(Job.LONG);
			job.schedule();
			return job;
		} else 
			buildProjects(buildType, buildProjects, actionMonitor);
		
		return null;
	}
	
	private IStatus buildProjects(int buildType, List<IProject> buildProjects, IProgressMonitor monitor) {
	
		// Autobuild is switched off while the projects build and restored afterwards
		WSBuildState buildState = new WSBuildState();
		// The returned value is what the finally block restores, so the earlier autobuild setting
		// comes back even after a failed build.
		boolean oldAutobuild = buildState.setAutoBuild(false);
		try {
			// A CoreException from any project leaves the loop, so projects later in the list are
			// not built; the error goes to the activator and OK is still returned.
			for(IProject p : buildProjects) 
				p.build(buildType, monitor);
		} catch (CoreException e) {
			Activator.getDefault().reportError(e.getMessage());
		}
		finally {
			buildState.setAutoBuild(oldAutobuild);
		}
		return Status.OK_STATUS;
	}
	
	public void buildAll() {

		BuildUtilities.saveEditors(null);

		Job buildJob = new Job(IDEWorkbenchMessages.GlobalBuildAction_jobTitle) { 
			public boolean belongsTo(Object family) { 
				// Joining the manual-build family lets code that waits on or cancels manual builds
				// find this job.
				if (ResourcesPlugin.FAMILY_MANUAL_BUILD == family)
					return true;
				return false;
			}
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(IDEWorkbenchMessages.GlobalBuildAction_rebuildAllOperationTitle, 100); 
				try {
					// All 100 ticks go to the workspace build; a failure's status becomes the job
					// result, and done runs either way.
					ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.FULL_BUILD, new SubProgressMonitor(monitor, 100)); 
				} catch (CoreException e) {
					return e.getStatus(); 
				}	finally { 
					monitor.done(); 
				} 
				return Status.OK_STATUS; 
			}
		};
		buildJob .setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule()); 
		buildJob.setUser(true); 
		buildJob.schedule();
	}
}
