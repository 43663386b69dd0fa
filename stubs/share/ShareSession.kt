// Stand-in for the share plugin's session: the activity it shares from, if any, and its context.
package share

import android.app.Activity
import android.content.Context

class ShareSession(val context: Context, val activity: Activity?)
