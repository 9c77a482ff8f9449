package hms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The outcome of checking a model item before an action such as a copy: the issues found, and
 * valid when there are none.
 */
public class ValidationStatus {

    private final List<String> issues;

    public ValidationStatus(List<String> issues) {
        this.issues = issues == null ? new ArrayList<>() : new ArrayList<>(issues);
    }

    public boolean isValid() {
        return issues.isEmpty();
    }

    public List<String> getIssues() {
        return Collections.unmodifiableList(issues);
    }
}
