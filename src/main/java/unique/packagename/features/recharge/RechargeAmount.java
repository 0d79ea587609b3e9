/*
 * Holds one recharge option: either an amount with its description, or, when the amount is null,
 * just a description that also serves as the product id until getProductId rebuilds the id from
 * the amount.
 */
package unique.packagename.features.recharge;

import unique.packagename.VippieApplication;

public class RechargeAmount {
    private Double amount;
    private String description;
    private String productId;
    public RechargeAmount(Double amount, String description){
        if (amount != null) {
            this.amount = amount;
            this.description = description;
        } else {
            this.description = description;
            this.productId = description;
        }
    }
    
    public String getProductId(String productType) {
        // Overwrites any id set in the constructor. For example, package "a.b", type "GOLD" and
        // amount 5.0 give "a.b.recharge.gold.5.00", with the decimal separator taken from the
        // default locale.
        this.productId = String.format("%s.recharge.%s.%.2f",
                    VippieApplication.getVippiePackageName(),
                    productType.toLowerCase(), this.amount
                    );
        return this.productId;
    }

    @Override
    public String toString() {
        return String.format("Amounts: %f|Description: %s", 
                         this.amount, description  
                );
        }
    
    public Double getAmount(){
       return amount;
    }
    
    public String getDescription() {
        return this.description;
    }
}
