/*
 * Validates form models by checking required values in a fixed order and reporting the first
 * failure as a ValidationReturn whose message comes from MessageMethods. Every method replaces the
 * shared validationReturn field with a new object and returns it. User and login checks delegate
 * format checking to validateEmail, and spray events delegate dose checks to
 * validadeProductRateValue.
 */
package org.valtebex.saspro.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.model.SprayEvent;
import org.valtebex.saspro.model.Tuple;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.model.ValidationReturn;
import org.valtebex.saspro.model.Variety;

public class ValidationMethods {
    Context mContext;
    ValidationReturn validationReturn = new ValidationReturn();
    MessageMethods messageMethods;

    /**
     * Reuses the activity-bound MessageMethods instance when one exists, otherwise builds one from
     * the context; with neither, messageMethods stays null.
     */
    public ValidationMethods(Context context) {
        this.mContext = context;
        if(MessageMethods.getActivityInstance() == null) {
            if (this.mContext != null) {
                messageMethods = new MessageMethods(mContext);
            }
        } else {
            messageMethods = MessageMethods.getActivityInstance();
        }
    }

    /**
     * Checks, in order, first and last name (trimmed, non-empty), email (non-empty, then format),
     * and a password that is present, at least 4 characters long and equal to confirmPass. A
     * password "abc" stops at typeValidPassword. After the email passes, the object from
     * validateEmail is reused, so a valid result still carries typeValidEmail; only getValid tells
     * the outcome.
     */
    public ValidationReturn validateUser(User user, String confirmPass){
        validationReturn = new ValidationReturn();
        if(user.getName()!= null &&
                !(user.getName().trim().isEmpty())){
            if(user.getLastName()!= null &&
                    !(user.getLastName().trim().isEmpty())){
                if(user.getEmail()!= null &&
                        !(user.getEmail().isEmpty())) {
                    validationReturn = validateEmail(user.getEmail());
                    if(!validationReturn.getValid()) {
                        return validationReturn;
                    }
                    if(user.getPassword() != null){
                        if(user.getPassword().length()>=4){
                            if(user.getPassword().equals(confirmPass)){
                                validationReturn.setValid(true);
                            } else {
                                validationReturn.setValid(false);
                                validationReturn.setMessage(messageMethods.passwordDoesntMatch);
                            }
                        } else {
                            validationReturn.setValid(false);
                            validationReturn.setMessage(messageMethods.typeValidPassword);
                        }
                    } else {
                        validationReturn.setValid(false);
                        validationReturn.setMessage(messageMethods.typePassword);
                    }
                } else {
                    validationReturn.setValid(false);
                    validationReturn.setMessage(messageMethods.typeEmail);
                }
            }else {
                validationReturn.setValid(false);
                validationReturn.setMessage(messageMethods.typeLastname);
            }
        } else {
            validationReturn.setValid(false);
            validationReturn.setMessage(messageMethods.typeName);
        }

        return validationReturn;
    }

    /**
     * Requires a trimmed non-empty name, then a station, then a soil type, and reports the first
     * one missing.
     */
    public ValidationReturn validateField(Field field){
        validationReturn = new ValidationReturn();
        if(field.getName() != null && !(field.getName().trim().isEmpty())){
            if(field.getStation() != null) {
                if(field.getSoilType() != null){
                    validationReturn.setValid(true);
                } else {
                    validationReturn.setValid(false);
                    validationReturn.setMessage(messageMethods.pleaseSelectSoilTypeMessage);
                }
            } else {
                validationReturn.setValid(false);
                validationReturn.setMessage(messageMethods.pleaseSelectStationMessage);
            }
        } else {
            validationReturn.setValid(false);
            validationReturn.setMessage(messageMethods.typeFieldName);
        }
        return validationReturn;
    }

    /**
     * Checks area, non-empty targets, a trimmed non-empty applicator, non-empty products, each
     * product's dose, then the mean temperature, humidity and wind speed of the event's weather,
     * which must itself be non-null. A dose failure sets no message, only the index of the first
     * offending product.
     */
    public ValidationReturn validateSprayEvent(SprayEvent sprayEvent){
        validationReturn = new ValidationReturn();
        Tuple tuple;
        if(sprayEvent.getArea()!= null) {
            if(sprayEvent.getTargets() != null && sprayEvent.getTargets().size()>0) {
                if(sprayEvent.getApplicator()!=null && !(sprayEvent.getApplicator().trim().isEmpty())) {
                    if(sprayEvent.getProducts() != null && sprayEvent.getProducts().size()>0) {
                        tuple = validadeProductRateValue(sprayEvent.getProducts());
                        if((Boolean) tuple.getFirstObject()){
                            if(sprayEvent.getWeather().getMeanTemperature() != null && sprayEvent.getWeather().getHumidity() != null && sprayEvent.getWeather().getWindSpeed() != null){
                                validationReturn.setValid(true);
                            }else {
                                validationReturn.setValid(false);
                                validationReturn.setMessage(messageMethods.pleaseInformWeatherConditions);
                            }
                        } else  {
                            validationReturn.setValid(false);
                            validationReturn.setIndex((Integer) tuple.getSecondObject());
                        }
                    } else {
                        validationReturn.setValid(false);
                        validationReturn.setMessage(messageMethods.selectProduct);
                    }
                } else {
                    validationReturn.setValid(false);
                    validationReturn.setMessage(messageMethods.typeApplicatorName);
                }
            } else {
                validationReturn.setValid(false);
                validationReturn.setMessage(messageMethods.selectTarget);
            }
        } else {
            validationReturn.setValid(false);
            validationReturn.setMessage(messageMethods.selectArea);
        }
        return validationReturn;
    }

    /**
     * Nursery is checked before variety, so a missing nursery is reported even when the variety is
     * also absent.
     */
    public ValidationReturn validateFieldSeason(FieldSeason fieldSeason){
        validationReturn = new ValidationReturn();
        if(fieldSeason.getNursery() != null) {
            if (fieldSeason.getVariety() != null) {
                validationReturn.setValid(true);
            } else {
                validationReturn.setValid(false);
                validationReturn.setMessage(messageMethods.selectVariety);
            }
        } else {
            validationReturn.setValid(false);
            validationReturn.setMessage(messageMethods.selectNursery);
        }
        return validationReturn;
    }

    public ValidationReturn validateVarietyName(Variety variety){
        validationReturn = new ValidationReturn();

        if(variety.getName() != null && !(variety.getName().trim().isEmpty())){
            validationReturn.setValid(true);
        } else {
            validationReturn.setValid(false);
            validationReturn.setMessage(messageMethods.typeVarietyName);
        }

        return validationReturn;
    }

    /**
     * The email is trimmed for the emptiness test but passed untrimmed to validateEmail, so
     * surrounding spaces fail the format check. The password only has to be non-empty; no length
     * rule applies here.
     */
    public ValidationReturn validateLogin(User user){
        validationReturn = new ValidationReturn();

        if(user.getEmail() != null && !(user.getEmail().trim().isEmpty())){
            validationReturn = validateEmail(user.getEmail());
            if(!validationReturn.getValid()) {
                return validationReturn;
            }
            if(user.getPassword() != null && !(user.getPassword().isEmpty())){
                validationReturn.setValid(true);
            }else {
                validationReturn.setValid(false);
                validationReturn.setMessage(messageMethods.typePassword);
            }
        }else {
            validationReturn.setValid(false);
            validationReturn.setMessage(messageMethods.typeEmail);
        }

        return validationReturn;
    }

    public ValidationReturn validateEmail(String email){
        validationReturn = new ValidationReturn();
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN =
                "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        validationReturn.setValid(matcher.matches());
        validationReturn.setMessage(messageMethods.typeValidEmail);
        return validationReturn;
    }

    /**
     * Returns (false, i) for the first product whose dose lacks a value or a unit, or (true, 0)
     * when all have both, including for an empty list. For example, [complete, missing unit,
     * missing value] gives (false, 1).
     */
    public Tuple validadeProductRateValue(ArrayList<Product> products){
        for (int i=0; i< products.size(); i++){
            Product product = products.get(i);
            // Each product's dose object must be non-null, since getValue and getUnit are called
            // on it directly.
            if(product.getDose().getValue() == null || product.getDose().getUnit() == null){
                return new Tuple<Boolean, Integer>(false, i);
            }
        }
        return new Tuple<Boolean, Integer>(true, 0);
    }
}
