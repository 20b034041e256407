/*
 * Switches the registration form between its two modes when the mode choice changes. With the
 * first flag set, it titles the form for registration and appends three extra fields, keeping
 * their indices in fieldIndices 2 to 4. Otherwise it titles the form for authorization and deletes
 * those fields. FormSubmitListener reads five or two fields through these same indices.
 */
package com.jalrorel.game.musaicbox;

final class RegistrationListener implements ChoiceListener {
   @Override
   public final void onEvent(ChoiceField choice) {
      if(choice == RegistrationDialog.modeChoice) {
         RegistrationDialog.modeChoice.getSelectedFlags(RegistrationDialog.modeFlags);
         if(RegistrationDialog.modeFlags[0]) {
            RegistrationDialog.form.setTitle(RegistrationDialog.getText("registration"));
            RegistrationDialog.fieldIndices[2] = RegistrationDialog.form.append(RegistrationDialog.thirdField);
            RegistrationDialog.fieldIndices[3] = RegistrationDialog.form.append(RegistrationDialog.fourthField);
            RegistrationDialog.fieldIndices[4] = RegistrationDialog.form.append(RegistrationDialog.fifthField);
         } else {
            RegistrationDialog.form.setTitle(RegistrationDialog.getText("authorization"));
            RegistrationDialog.form.delete(RegistrationDialog.fieldIndices[4]);
            RegistrationDialog.form.delete(RegistrationDialog.fieldIndices[3]);
            RegistrationDialog.form.delete(RegistrationDialog.fieldIndices[2]);
         }
      }

   }
}
