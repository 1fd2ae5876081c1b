-- count_credit_fn(pool, transaction type, date, month, year, territory id, organization id): the number of
-- credit transactions of an analysis chip pool (IR40_CONTAINERLTCREDIT.TYPE) on the given date, or in the
-- given month and year, or year (NULL arguments don't restrict), for an organization, or for all
-- organizations of a territory when the organization is NULL. Only deductions are recorded per analysis,
-- so any other transaction type counts none. One statement: load it as a whole (no DELIMITER needed).
CREATE OR REPLACE FUNCTION count_credit_fn(p_pool VARCHAR(255), p_type VARCHAR(255), p_date DATE, p_month INT,
    p_year INT, p_tid VARCHAR(255), p_org VARCHAR(255)) RETURNS INT
READS SQL DATA
RETURN (SELECT COUNT(*) FROM IR40_CONTAINERLTCREDIT cc
          JOIN MG_LTCREDITTRANSACTION tx ON tx.LTCREDITTRANSACTIONID = cc.LTCREDITTRANSACTIONID
          JOIN MG_USERGROUP o ON o.USERGROUPID = tx.ORGANIZATIONID
         WHERE cc.TYPE = p_pool AND p_type = 'DEDUCTION'
           AND (p_month IS NOT NULL OR p_year IS NOT NULL OR p_date IS NULL OR DATE(tx.TRANSACTIONDATE) = p_date)
           AND (p_month IS NULL OR MONTH(tx.TRANSACTIONDATE) = p_month)
           AND (p_year IS NULL OR YEAR(tx.TRANSACTIONDATE) = p_year)
           AND (p_org IS NOT NULL OR p_tid IS NULL OR o.PARENTUSERGROUPID = p_tid)
           AND (p_org IS NULL OR o.USERGROUPID = p_org));
