package mtopsdk.mtop.domain;

/**
 * Stand-in for the mtop server gateway SDK (not available): HTTP method of a request.
 */
public enum MethodEnum {
    GET, POST
}
