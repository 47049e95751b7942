// Stand-in for com.firebase.jobdispatcher.JobParameters (firebase-jobdispatcher, not served).
package com.firebase.jobdispatcher;

public interface JobParameters {
}
