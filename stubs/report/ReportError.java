// Stand-in for the report SDK's error type (package report), which no registry reachable here
// serves: App's ReportCallback.onReportError takes one. The stand-in's report only writes a log
// line, which does not fail, so it never makes one.
package report;

public final class ReportError {
}
