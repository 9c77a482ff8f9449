// Stand-in for hec.appInterface.Application (outside library, not served): the host application registered with AppDaddy.
package hec.appInterface;

public interface Application {
}
