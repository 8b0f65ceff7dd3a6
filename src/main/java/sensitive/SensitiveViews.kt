/*
 * Decides whether a view takes sensitive input by reading its input type. The class bits choose
 * the test: text needs one of the listed variations, number needs the password variation, and
 * phone always counts. A TextView whose transformation method is a PasswordTransformationMethod
 * also counts, whatever its type.
 */
package sensitive

import android.text.InputType.*
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.TextView

object SensitiveViews {
    private val textVariations = setOf(TYPE_TEXT_VARIATION_PASSWORD, TYPE_TEXT_VARIATION_WEB_PASSWORD,
        TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, TYPE_TEXT_VARIATION_EMAIL_ADDRESS, TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS,
        TYPE_TEXT_VARIATION_PERSON_NAME, TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
    // Password, email, name, address and phone inputs.
    @JvmStatic fun isSensitive(view: View): Boolean {
        if (view !is TextView) return false
        val type = view.inputType
        // For TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD, the class mask gives TEXT and the
        // variation mask gives PASSWORD, so the result is true.
        val variation = type and TYPE_MASK_VARIATION
        return when (type and TYPE_MASK_CLASS) {
            TYPE_CLASS_TEXT -> variation in textVariations
            TYPE_CLASS_NUMBER -> variation == TYPE_NUMBER_VARIATION_PASSWORD
            TYPE_CLASS_PHONE -> true
            else -> false
        } || view.transformationMethod is PasswordTransformationMethod
    }
}
