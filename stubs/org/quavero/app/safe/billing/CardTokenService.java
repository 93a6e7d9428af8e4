/*
 * Stand-in for the card tokenization service (a billing service that can't be had here). It makes the
 * plain checks a card form gets (Luhn check digit, expiry not past, security code length) and turns the
 * card into a token the stand-in backend's Payment/createCustomer and Payment/addCard accept:
 * "tok_<brand>_<last 4 digits>". No key and no network.
 */
package org.quavero.app.safe.billing;

import java.util.Calendar;

public class CardTokenService {

    /**
     * Returns the token for the typed card number, expiry ("MM/YY") and security code, or throws an
     * IllegalArgumentException whose message tells the user which part is wrong.
     */
    public static String createToken(String number, String expiry, String cvc) {
        String digits = number == null ? "" : number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}") || !passesLuhn(digits)) {
            throw new IllegalArgumentException("Your card number is invalid.");
        }
        String[] parts = expiry == null ? new String[0] : expiry.trim().split("/");
        if (parts.length != 2 || !parts[0].trim().matches("\\d{1,2}") || !parts[1].trim().matches("\\d{2}|\\d{4}")) {
            throw new IllegalArgumentException("Your card's expiration date is invalid.");
        }
        int month = Integer.parseInt(parts[0].trim());
        int year = Integer.parseInt(parts[1].trim());
        year = year < 100 ? 2000 + year : year;
        Calendar now = Calendar.getInstance();
        // A card stays valid through the last day of its expiry month.
        if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            throw new IllegalArgumentException("Your card's expiration date is invalid.");
        }
        String brand = brand(digits);
        if (cvc == null || !cvc.trim().matches(brand.equals("Amex") ? "\\d{4}" : "\\d{3}")) {
            throw new IllegalArgumentException("Your card's security code is invalid.");
        }
        return "tok_" + brand + "_" + digits.substring(digits.length() - 4);
    }

    private static boolean passesLuhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /**
     * The brand names the app's card icons switch on; any other number is a MasterCard or Discover.
     */
    private static String brand(String digits) {
        if (digits.startsWith("4")) return "Visa";
        if (digits.startsWith("34") || digits.startsWith("37")) return "Amex";
        if (digits.startsWith("35")) return "JCB";
        if (digits.startsWith("30") || digits.startsWith("36") || digits.startsWith("38")) return "DinersClub";
        if (digits.startsWith("6")) return "Discover";
        return "MasterCard";
    }
}
