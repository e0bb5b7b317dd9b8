/*
 * Maps an error code string to a string resource id in two stages. First, a switch on hashCode,
 * with an equals check in each case, turns each known code into an index. Each case label is the
 * hash of the string its equals call tests, and 65535 means no match. Second, a switch groups
 * those indices into resources. Codes "-60000" and "-60019" also log the session out when a user
 * is logged in. A null string fails at hashCode with a NullPointerException.
 */
package app.session;

import android.content.Context;

import at.evterel.dampfguide.R;

public abstract class ErrorMessages {
    /**
     * char cannot hold -1, so 65535 serves as the no-match index. It matches no label in the
     * second switch and ends at the default case.
     */
    public static int getErrorResId(String str) {
        char index;
        // A different string that shares one of these hashes fails its equals check and gets
        // 65535, so only exact codes are mapped.
        switch (str.hashCode()) {
            case -779951064:
                if (str.equals("ERROR_NO_INTERNET")) {
                    index = 0;
                    break;
                }
                index = 65535;
                break;
            case -664734854:
                if (str.equals("ERROR_NO_TIMEOUT")) {
                    index = 1;
                    break;
                }
                index = 65535;
                break;
            case 1038930298:
                if (str.equals("ERROR_SERVER")) {
                    index = 3;
                    break;
                }
                index = 65535;
                break;
            case 1339659561:
                if (str.equals("-60000")) {
                    index = 4;
                    break;
                }
                index = 65535;
                break;
            case 1339659562:
                if (str.equals("-60001")) {
                    index = 6;
                    break;
                }
                index = 65535;
                break;
            case 1339659563:
                if (str.equals("-60002")) {
                    index = 7;
                    break;
                }
                index = 65535;
                break;
            case 1339659564:
                if (str.equals("-60003")) {
                    index = 8;
                    break;
                }
                index = 65535;
                break;
            case 1339659565:
                if (str.equals("-60004")) {
                    index = 9;
                    break;
                }
                index = 65535;
                break;
            case 1339659566:
                if (str.equals("-60005")) {
                    index = 10;
                    break;
                }
                index = 65535;
                break;
            case 1339659567:
                if (str.equals("-60006")) {
                    index = 11;
                    break;
                }
                index = 65535;
                break;
            case 1339659568:
                if (str.equals("-60007")) {
                    index = 12;
                    break;
                }
                index = 65535;
                break;
            case 1339659569:
                if (str.equals("-60008")) {
                    index = 13;
                    break;
                }
                index = 65535;
                break;
            case 1339659593:
                if (str.equals("-60011")) {
                    index = 14;
                    break;
                }
                index = 65535;
                break;
            case 1339659594:
                if (str.equals("-60012")) {
                    index = 15;
                    break;
                }
                index = 65535;
                break;
            case 1339659598:
                if (str.equals("-60016")) {
                    index = 16;
                    break;
                }
                index = 65535;
                break;
            case 1339659601:
                if (str.equals("-60019")) {
                    index = 5;
                    break;
                }
                index = 65535;
                break;
            case 1339659623:
                if (str.equals("-60020")) {
                    index = 17;
                    break;
                }
                index = 65535;
                break;
            case 1339659624:
                if (str.equals("-60021")) {
                    index = 18;
                    break;
                }
                index = 65535;
                break;
            case 1339659625:
                if (str.equals("-60022")) {
                    index = 19;
                    break;
                }
                index = 65535;
                break;
            case 1339659626:
                if (str.equals("-60023")) {
                    index = 20;
                    break;
                }
                index = 65535;
                break;
            case 1339659627:
                if (str.equals("-60024")) {
                    index = 21;
                    break;
                }
                index = 65535;
                break;
            case 1339659628:
                if (str.equals("-60025")) {
                    index = 22;
                    break;
                }
                index = 65535;
                break;
            case 1339659629:
                if (str.equals("-60026")) {
                    index = 23;
                    break;
                }
                index = 65535;
                break;
            case 1339659630:
                if (str.equals("-60027")) {
                    index = 24;
                    break;
                }
                index = 65535;
                break;
            case 1339659631:
                if (str.equals("-60028")) {
                    index = 25;
                    break;
                }
                index = 65535;
                break;
            case 1339659632:
                if (str.equals("-60029")) {
                    index = 26;
                    break;
                }
                index = 65535;
                break;
            case 2001403575:
                if (str.equals("ERROR_NETWORK")) {
                    index = 2;
                    break;
                }
                index = 65535;
                break;
            default:
                index = 65535;
                break;
        }
        // For example, "-60003" hashes to 1339659564, passes equals, and gets index 8. No case
        // handles 8, so it returns general_error. "ERROR_SERVER" and "-60001" both end at
        // general_server_error.
        switch (index) {
            case 0:
                return R.string.non_internet_connections;
            case 1:
            case 2:
                return R.string.generic_network_exception;
            case 3:
            case 6:
                return R.string.general_server_error;
            case 4:
            case 5:
                // The logout is a side effect of merely looking up the message. login_failed_null
                // is returned whether or not a session was active.
                if (SessionManager.getInstance().isLoggedIn()) {
                    SessionManager.getInstance().logout();
                }
                return R.string.login_failed_null;
            case 7:
            case 10:
                return R.string.recipe_not_found;
            case 9:
                return R.string.upload_failed_not_logged_id;
            case 11:
                return R.string.server_internal_error;
            case 15:
                return R.string.comment_input_failed;
            // Reached by unknown codes and by the known indices 8, 12, 13, 14, 16 and 17 to 26,
            // which are "-60003", "-60007", "-60008", "-60011", "-60016" and "-60020" through
            // "-60029".
            default:
                return R.string.general_error;
        }
    }

    /**
     * Resolves the id from getErrorResId with the given context, so the same logout side effect
     * applies here.
     */
    public static String getErrorMessage(Context context, String str) {
        return context.getString(getErrorResId(str));
    }
}
