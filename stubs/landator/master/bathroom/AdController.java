/*
 * Stand-in for the ad service's controller, which is not part of this build. The screens only
 * declare fields of this type and never use them.
 */
package landator.master.bathroom;

public class AdController {
}
