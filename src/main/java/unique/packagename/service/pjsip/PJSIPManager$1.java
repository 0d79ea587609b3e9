/*
 * Declares an empty package-private class with no fields or methods.
 */
package unique.packagename.service.pjsip;

class PJSIPManager$1 {}
