/*
 * Builds the Apollo request for the setNewPassword GraphQL mutation and turns its JSON answer back
 * into Java objects. The constructor or Builder checks the three input strings and wraps them in
 * Variables, whose marshaller writes them as the $token, $password and $password_confirmation
 * values of OPERATION_DEFINITION. Apollo reads the answer through Data.Mapper, which hands the
 * nested object to SetNewPassword.Mapper to read __typename and status. Data and SetNewPassword
 * never change after construction, so each works out its toString and hashCode text once and then
 * keeps it.
 */
package com.velnemex.prosehat;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Apollo operation for the setNewPassword mutation. It sends the token from
 * verificationForgotPassword with the new password and its confirmation, and reads back status.
 */
public final class SetNewPasswordMutation implements Mutation<SetNewPasswordMutation.Data, SetNewPasswordMutation.Data, SetNewPasswordMutation.Variables> {
  public static final String OPERATION_DEFINITION = "mutation setNewPassword($token: String!, $password: String!, $password_confirmation: String!) {\n"
      + "  setNewPassword(input: {token: $token, password: $password, password_confirmation: $password_confirmation}) {\n"
      + "    __typename\n"
      + "    status\n"
      + "  }\n"
      + "}";

  /**
   * The document sent to the server is just the operation definition, with nothing appended to it.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One shared instance serves every mutation object; its name matches the mutation name in
   * OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "setNewPassword";
    }
  };

  private final SetNewPasswordMutation.Variables variables;

  /**
   * Makes the same null checks as Builder.build, so both ways of creating the mutation throw
   * NullPointerException before any Variables exist.
   */
  public SetNewPasswordMutation(@Nonnull String token, @Nonnull String password,
      @Nonnull String password_confirmation) {
    Utils.checkNotNull(token, "token == null");
    Utils.checkNotNull(password, "password == null");
    Utils.checkNotNull(password_confirmation, "password_confirmation == null");
    variables = new SetNewPasswordMutation.Variables(token, password, password_confirmation);
  }

  @Override
  public String operationId() {
    return "8f54eae5d54bdf390793bc7e0bbf5ed0610c5e3f9f468b2410350fc02870dcdc";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public SetNewPasswordMutation.Data wrapData(SetNewPasswordMutation.Data data) {
    return data;
  }

  @Override
  public SetNewPasswordMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<SetNewPasswordMutation.Data> responseFieldMapper() {
    // Each call makes a new mapper, and that mapper makes its own nested SetNewPassword.Mapper.
    return new SetNewPasswordMutation.Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The setters store whatever they get, including null; a missing value is only caught in
   * build(), e.g. leaving out password_confirmation fails there with "password_confirmation ==
   * null".
   */
  public static final class Builder {
    private @Nonnull String token;

    private @Nonnull String password;

    private @Nonnull String password_confirmation;

    /**
     * Package-private, so code outside this package goes through builder().
     */
    Builder() {
    }

    public Builder token(@Nonnull String token) {
      this.token = token;
      return this;
    }

    public Builder password(@Nonnull String password) {
      this.password = password;
      return this;
    }

    public Builder password_confirmation(@Nonnull String password_confirmation) {
      this.password_confirmation = password_confirmation;
      return this;
    }

    public SetNewPasswordMutation build() {
      Utils.checkNotNull(token, "token == null");
      Utils.checkNotNull(password, "password == null");
      Utils.checkNotNull(password_confirmation, "password_confirmation == null");
      return new SetNewPasswordMutation(token, password, password_confirmation);
    }
  }

  public static class Data implements Operation.Data {
    static final ResponseField[] responseFields = {
      ResponseField.forObject("setNewPassword", "setNewPassword", new UnmodifiableMapBuilder<String, Object>(1)
        .put("input", new UnmodifiableMapBuilder<String, Object>(3)
          .put("token", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "token")
          .build())
          .put("password", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "password")
          .build())
          .put("password_confirmation", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "password_confirmation")
          .build())
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nullable SetNewPassword setNewPassword;

    /**
     * These three fields cache the results of toString and hashCode. The data fields are final, so
     * if two threads compute a result at the same time they get the same value.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    /**
     * A separate flag is needed because a computed hash can itself be 0, so a zero $hashCode
     * cannot mean "not computed yet".
     */
    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable SetNewPassword setNewPassword) {
      this.setNewPassword = setNewPassword;
    }

    public @Nullable SetNewPassword setNewPassword() {
      return this.setNewPassword;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // When the mutation returned no object, null is written for the field instead of a
          // nested marshaller.
          writer.writeObject(responseFields[0], setNewPassword != null ? setNewPassword.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "setNewPassword=" + setNewPassword
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        // Two Data objects are equal when both nested results are null or when the nested results
        // are equal by SetNewPassword.equals.
        return (this.setNewPassword == null) ? (that.setNewPassword == null) : this.setNewPassword.equals(that.setNewPassword);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Example: with setNewPassword null, h becomes 1 * 1000003 = 1000003, then 1000003 ^ 0, so
        // the hash is 1000003.
        int h = 1;
        h *= 1000003;
        h ^= (setNewPassword == null) ? 0 : setNewPassword.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final SetNewPassword.Mapper setNewPasswordFieldMapper = new SetNewPassword.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The nested fields are read by the SetNewPassword mapper this Mapper holds, and the
        // result goes into a new Data.
        final SetNewPassword setNewPassword = reader.readObject(responseFields[0], new ResponseReader.ObjectReader<SetNewPassword>() {
          @Override
          public SetNewPassword read(ResponseReader reader) {
            return setNewPasswordFieldMapper.map(reader);
          }
        });
        return new Data(setNewPassword);
      }
    }
  }

  public static class SetNewPassword {
    static final ResponseField[] responseFields = {ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()), ResponseField.forBoolean("status", "status", null, true, Collections.<ResponseField.Condition>emptyList())};

    final @Nonnull String typename;

    final @Nullable Boolean status;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public SetNewPassword(@Nonnull String typename, @Nullable Boolean status) {
      // checkNotNull returns its argument, so a missing __typename in the answer fails right here
      // when the mapper builds the object.
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.status = status;
    }

    public @Nonnull String __typename() {
      return this.typename;
    }

    public @Nullable Boolean status() {
      return this.status;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(responseFields[0], typename);
          writer.writeBoolean(responseFields[1], status);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "SetNewPassword{"
          + "__typename=" + typename + ", "
          + "status=" + status
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof SetNewPassword) {
        SetNewPassword that = (SetNewPassword) o;
        // typename is never null after the constructor's check, so only status needs the
        // null-aware comparison.
        return this.typename.equals(that.typename)
         && ((this.status == null) ? (that.status == null) : this.status.equals(that.status));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Mixes the two fields in the same way as Data.hashCode; Boolean.hashCode gives 1231 for
        // true and 1237 for false, so objects that differ only in status get different hashes.
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= (status == null) ? 0 : status.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<SetNewPassword> {
      @Override
      public SetNewPassword map(ResponseReader reader) {
        // The fields are read in the order of responseFields: __typename, then status.
        final String __typename = reader.readString(responseFields[0]);
        final Boolean status = reader.readBoolean(responseFields[1]);
        return new SetNewPassword(__typename, status);
      }
    }
  }

  public static final class Variables extends Operation.Variables {
    private final @Nonnull String token;

    private final @Nonnull String password;

    private final @Nonnull String password_confirmation;

    /**
     * A LinkedHashMap keeps the order token, password, password_confirmation. It is transient, so
     * Java serialization leaves it out, and valueMap() only gives callers a read-only view of it.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@Nonnull String token, @Nonnull String password, @Nonnull String password_confirmation) {
      this.token = token;
      this.password = password;
      this.password_confirmation = password_confirmation;
      this.valueMap.put("token", token);
      this.valueMap.put("password", password);
      this.valueMap.put("password_confirmation", password_confirmation);
    }

    public @Nonnull String token() {
      return token;
    }

    public @Nonnull String password() {
      return password;
    }

    public @Nonnull String password_confirmation() {
      return password_confirmation;
    }

    @Override
    public Map<String, Object> valueMap() {
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // The names written here must be the $ names in OPERATION_DEFINITION, or the server gets
          // no value for them.
          writer.writeString("token", token);
          writer.writeString("password", password);
          writer.writeString("password_confirmation", password_confirmation);
        }
      };
    }
  }
}
