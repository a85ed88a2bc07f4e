/*
 * Each field holds an R.string id as a plain static int; two of the ids appear twice under
 * different spellings.
 */
package app.consent2;

/** String ids of the consent and privacy texts. */
public final class StringIds {
    public static final int privacy_policy = R.string.privacy_policy;
    public static final int terms_of_use = R.string.terms_of_use;
    public static final int privacy_policy_text = R.string.privacy_policy_text;
    /**
     * privacyPolicy and termsOfUse hold the same ids as privacy_policy and terms_of_use, so both
     * names resolve to one string.
     */
    public static final int privacyPolicy = R.string.privacy_policy;
    public static final int termsOfUse = R.string.terms_of_use;
    public static final int policyText = R.string.policy_text;
    public static final int policyTextWithTerms = R.string.policy_text_with_terms;
}
