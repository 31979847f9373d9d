/*
 * Parses a server's consent reply into a consent value plus whether and where to show a form.
 * fromJson feeds the optional fields into a builder that creates the entity lazily, so an empty
 * object still yields an instance with all fields null.
 */
package consent.core;

import com.explorestack.consent.Consent;

import org.json.JSONObject;

public final class ConsentInfo extends JsonEntity {
  public Consent consent;
  /**
   * Boxed so that an absent show flag stays null instead of reading as false.
   */
  public Boolean showForm;
  public String formUrl;
  private ConsentInfo() {

  }

  public static ConsentInfo fromJson(JSONObject jsonObject) {
    ConsentInfoBuilder builder = new ConsentInfoBuilder();
    JSONObject formJson = jsonObject.optJSONObject("form");
    if (formJson != null) {
      // Checked with has so that missing keys leave fields null; optBoolean still gives false for
      // a present non-boolean value.
      if (formJson.has("show")) {
        builder.setShowForm(formJson.optBoolean("show"));
      }
      if (formJson.has("url")) {
        builder.setFormUrl(formJson.optString("url"));
      }
    }

    JSONObject consentJson = jsonObject.optJSONObject("consent");
    if (consentJson != null) {
      builder.setConsent(Consent.fromJson(consentJson));
    }

    return (ConsentInfo) builder.build();
  }

  // ---------------------------
  // Builder
  // ---------------------------

  static final class ConsentInfoBuilder extends JsonEntity.EntityBuilder {
    private ConsentInfoBuilder() {
    }

    private ConsentInfoBuilder setConsent(Consent consent) {
      prepareEntity();
      ((ConsentInfo) entity).consent = consent;
      return this;
    }

    private ConsentInfoBuilder setFormUrl(String formUrl) {
      prepareEntity();
      ((ConsentInfo) entity).formUrl = formUrl;
      return this;
    }

    private ConsentInfoBuilder setShowForm(boolean showForm) {
      prepareEntity();
      ((ConsentInfo) entity).showForm = showForm;
      return this;
    }

    protected final ConsentInfo createEntity() {
      return new ConsentInfo();
    }
  }
}
